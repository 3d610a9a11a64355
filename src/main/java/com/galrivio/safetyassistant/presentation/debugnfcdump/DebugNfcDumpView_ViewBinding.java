/*
 * Links DebugNfcDumpView's three status labels and two buttons to views found by id in a source
 * view, and sets the fields back to null in unbind. Each lookup is required and typed, so every id
 * must be present with the expected view type. A second unbind throws, because the target
 * reference is cleared first.
 */
package com.galrivio.safetyassistant.presentation.debugnfcdump;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.presentation.BaseView_ViewBinding;

public class DebugNfcDumpView_ViewBinding extends BaseView_ViewBinding {
    private DebugNfcDumpView target;

    public DebugNfcDumpView_ViewBinding(DebugNfcDumpView target, View source) {
        // The superclass binding runs first, so its fields exist before these five are looked up.
        super(target, source);

        this.target = target;

        target.txtAdapterStatus = Utils.findRequiredViewAsType(source, R.id.debug_nfc_dump_txtAdapterStatus, "field 'txtAdapterStatus'", TextView.class);
        target.txtNfcStatus = Utils.findRequiredViewAsType(source, R.id.debug_nfc_dump_txtNfcStatus, "field 'txtNfcStatus'", TextView.class);
        target.txtDumpCreatedAt = Utils.findRequiredViewAsType(source, R.id.debug_nfc_dump_txtDumpCreatedAt, "field 'txtDumpCreatedAt'", TextView.class);
        target.btnPullNfcDump = Utils.findRequiredViewAsType(source, R.id.debug_nfc_dump_btnPullNfcDump, "field 'btnPullNfcDump'", Button.class);
        target.btnPushNfcDump = Utils.findRequiredViewAsType(source, R.id.debug_nfc_dump_btnPushNfcDump, "field 'btnPushNfcDump'", Button.class);
    }

    @Override
    public void unbind() {
        DebugNfcDumpView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target before the fields is what makes a repeated unbind fail fast.
        this.target = null;

        target.txtAdapterStatus = null;
        target.txtNfcStatus = null;
        target.txtDumpCreatedAt = null;
        target.btnPullNfcDump = null;
        target.btnPushNfcDump = null;

        // The superclass is released last, after this class's own fields.
        super.unbind();
    }
}
