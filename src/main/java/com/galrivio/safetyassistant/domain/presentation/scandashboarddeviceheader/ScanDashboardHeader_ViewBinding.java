/*
 * Binds the three container fields of a ScanDashboardHeader to views found by id in an inflated
 * layout, and clears them again on unbind, which works once per binding.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class ScanDashboardHeader_ViewBinding implements Unbinder {

    private ScanDashboardHeader target;

    public ScanDashboardHeader_ViewBinding(ScanDashboardHeader target, View source) {

        this.target = target;

        // Each lookup throws, naming the field, if the id is missing from source or the view is
        // not the given type.
        target.layoutInfo = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_info_layout, "field 'layoutInfo'", LinearLayout.class);
        target.layoutGraphics = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_graphics_layout, "field 'layoutGraphics'", FrameLayout.class);
        target.layoutSafeOutput = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_ossd_layout, "field 'layoutSafeOutput'", FrameLayout.class);
    }

    @Override
    public void unbind() {

        // The target is cleared before the fields, so a second unbind throws instead of running
        // again.
        ScanDashboardHeader target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.layoutInfo = null;
        target.layoutGraphics = null;
        target.layoutSafeOutput = null;
    }
}
