/*
 * Supplies the dashboard header data for a scanGrid scan. The base ScanDashboardHeaderPresenter
 * calls createHeader, and this subclass answers with a ScanGridHeaderModel.
 */
package com.galrivio.safetyassistant.devices.scangrid.presentation.dashboard.header;

import android.os.Bundle;

import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.scangrid.ScanGridHeaderModel;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.presentation.scandashboard.fragments.ScanDashboardHeaderContract;
import com.galrivio.safetyassistant.presentation.scandashboard.fragments.ScanDashboardHeaderPresenter;

/**
 * The dashboard headers of a scangrid scan.
 */
public class ScangridHeaderPresenter extends ScanDashboardHeaderPresenter {

    /**
     * view and args go unchanged to the base presenter; this class adds no state of its own.
     */
    public ScangridHeaderPresenter(ScanDashboardHeaderContract view, Bundle args) {
        super(view, args);
    }

    /**
     * The base presenter decides when this is called. scan, device and cascadeType go unchanged to
     * the ScanGridHeaderModel constructor, so the caller picks the device.
     */
    @Override
    protected ScanDashboardHeaderData createHeader(ScanDocument scan, String device, CascadeType cascadeType) {
        return new ScanGridHeaderModel(scan, device, cascadeType);
    }
}
