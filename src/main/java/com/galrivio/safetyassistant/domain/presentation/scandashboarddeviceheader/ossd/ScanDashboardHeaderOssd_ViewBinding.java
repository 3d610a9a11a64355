/*
 * ButterKnife binding for the safe output badge: it assigns the text view found by id in the
 * source view to the target and clears it on unbind.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ossd;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanDashboardHeaderOssd_ViewBinding implements Unbinder {
    private ScanDashboardHeaderOssd target;

    public ScanDashboardHeaderOssd_ViewBinding(ScanDashboardHeaderOssd target, View source) {
        this.target = target;

        target.txtSafeOutput = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_txtSafeOutput, "field 'txtSafeOutput'", TextView.class);
    }

    @Override
    public void unbind() {
        ScanDashboardHeaderOssd target = this.target;
        // A repeated unbind throws because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.txtSafeOutput = null;
    }
}
