/*
 * Links DebugEntranceView's seven view fields to views found by id in a source view and sets them
 * back to null in unbind. Every lookup is required and typed, so the layout must contain all seven
 * ids with matching view types. unbind works once per binding, and a second call throws.
 */
package com.galrivio.safetyassistant.presentation.debugentrance;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DebugEntranceView_ViewBinding extends BaseView_ViewBinding {
    private DebugEntranceView target;

    public DebugEntranceView_ViewBinding(DebugEntranceView target, View source) {
        // The superclass binding runs first, so its fields are in place before this class's own.
        super(target, source);

        this.target = target;

        // Any id that is missing or of the wrong type makes construction fail, leaving none of the
        // later fields set.
        target.btnScangrid = Utils.findRequiredViewAsType(source, R.id.debug_entrance_btnScangrid, "field 'btnScangrid'", Button.class);
        target.chkHelpSystem = Utils.findRequiredViewAsType(source, R.id.debug_helpsystem_enabled, "field 'chkHelpSystem'", CheckBox.class);
        target.btnNfcDump = Utils.findRequiredViewAsType(source, R.id.debug_entrance_btnNfcDump, "field 'btnNfcDump'", Button.class);
        target.btnScanDebugDashboard = Utils.findRequiredViewAsType(source, R.id.debug_entrance_btnScanDebugDashboard, "field 'btnScanDebugDashboard'", Button.class);
        target.btnImportScan = Utils.findRequiredViewAsType(source, R.id.debug_import_scan, "field 'btnImportScan'", Button.class);
        target.txtImportPath = Utils.findRequiredViewAsType(source, R.id.debug_import_scan_txtImportPath, "field 'txtImportPath'", TextView.class);
        target.chkDebugLogging = Utils.findRequiredViewAsType(source, R.id.debug_log_enabled, "field 'chkDebugLogging'", CheckBox.class);
    }

    @Override
    public void unbind() {
        DebugEntranceView target = this.target;
        // The target is cleared before the fields, so calling unbind again throws instead of
        // repeating the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnScangrid = null;
        target.chkHelpSystem = null;
        target.btnNfcDump = null;
        target.btnScanDebugDashboard = null;
        target.btnImportScan = null;
        target.txtImportPath = null;
        target.chkDebugLogging = null;

        // This class's fields are released before the superclass's, the reverse of the order used
        // in the constructor.
        super.unbind();
    }
}
