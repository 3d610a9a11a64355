/*
 * Header graphic for scangrid devices, a subclass of the shared header graphics base that inflates
 * its own layout into itself and binds one image view through ButterKnife.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.scangrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base.ScanDashboardHeaderGraphics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScangridScanDashboardHeaderGraphics extends ScanDashboardHeaderGraphics {

    private static final Logger log = LoggerFactory.getLogger(ScangridScanDashboardHeaderGraphics.class.getSimpleName());

    /**
     * Assigned by the generated binding class when ButterKnife.bind runs, so it stays
     * package-visible and is null until then.
     */
    @BindView(R.id.scan_dashboard_header_scangrid_imgCurrentBeamSet)
    ImageView imgCurrentBeamSet;

    protected ScangridScanDashboardHeaderGraphics() {
        super(null);
    }

    private void setupView(Context context) {
        // attachToRoot true makes the inflated layout a child of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header_graphics_scangrid, this, true);
        ButterKnife.bind(this, view);
    }
}
