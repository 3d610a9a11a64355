/*
 * Binds the six image fields of a Detec4ScanDashboardHeaderGraphics to views looked up by id in
 * its inflated layout, and unbind clears them. Every id shares the scan_dashboard_header_detecm
 * prefix, matching the layout that graphic inflates.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.detec4;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galrivio.dataexmachina.R;

public class Detec4ScanDashboardHeaderGraphics_ViewBinding implements Unbinder {

    /**
     * Null after unbind; that null state is how a second unbind is detected.
     */
    private Detec4ScanDashboardHeaderGraphics target;

    public Detec4ScanDashboardHeaderGraphics_ViewBinding(Detec4ScanDashboardHeaderGraphics target, View source) {

        this.target = target;

        // Each lookup throws, naming the field, if the id is absent from source or the view is not
        // an ImageView, so all six views must exist in the inflated layout.
        target.imgTopIndicator = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgTopIndicatorColor, "field 'imgTopIndicator'", ImageView.class);
        target.imgReceiver = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgReceiver, "field 'imgReceiver'", ImageView.class);
        target.imgLightGrid = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgLightGrid, "field 'imgLightGrid'", ImageView.class);
        target.imgSender = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgSender, "field 'imgSender'", ImageView.class);
        target.imgReceiverStatus = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgReceiverStatusIcon, "field 'imgReceiverStatus'", ImageView.class);
        target.imgSenderStatus = Utils.findRequiredViewAsType(source, R.id.scan_dashboard_header_detecm_imgSenderStatusIcon, "field 'imgSenderStatus'", ImageView.class);
    }

    @Override
    public void unbind() {

        Detec4ScanDashboardHeaderGraphics target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before the fields makes any later unbind throw.
        this.target = null;

        target.imgTopIndicator = null;
        target.imgReceiver = null;
        target.imgLightGrid = null;
        target.imgSender = null;
        target.imgReceiverStatus = null;
        target.imgSenderStatus = null;
    }
}
