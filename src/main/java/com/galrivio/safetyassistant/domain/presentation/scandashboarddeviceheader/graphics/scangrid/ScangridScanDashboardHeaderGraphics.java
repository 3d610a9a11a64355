package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphics.scangrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.graphicsbase.ScanDashboardHeaderGraphics;

import j.d.b_2;
import j.d.c_2;

public class ScangridScanDashboardHeaderGraphics extends ScanDashboardHeaderGraphics {

    private static final b_2 log = c_2.j(ScangridScanDashboardHeaderGraphics.class.getSimpleName());

    @BindView(R.id.scan_dashboard_header_scangrid_imgCurrentBeamSet)
    ImageView imgCurrentBeamSet;

    protected ScangridScanDashboardHeaderGraphics() {
        super(null);
    }

    /**
     * Inflates the scangrid layout into this view and attaches it, then binds the annotated
     * fields. imgCurrentBeamSet stays null until this has run.
     */
    private void setupView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_scan_dashboard_header_graphics_scangrid, this, true);
        ButterKnife.bind(this, view);
    }
}
