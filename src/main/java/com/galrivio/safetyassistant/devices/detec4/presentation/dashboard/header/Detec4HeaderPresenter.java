/*
 * Supplies the dashboard header data for a deTec4 scan. The base ScanDashboardHeaderPresenter
 * calls createHeader, and this subclass answers with a Detec4HeaderData.
 */
package com.galrivio.safetyassistant.devices.detec4.presentation.dashboard.header;

import android.os.Bundle;

import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detec4.Detec4HeaderData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.presentation.scandashboard.fragments.ScanDashboardHeaderContract;
import com.galrivio.safetyassistant.presentation.scandashboard.fragments.ScanDashboardHeaderPresenter;

/**
 * The dashboard headers of a detec4 scan.
 */
public class Detec4HeaderPresenter extends ScanDashboardHeaderPresenter {

    /**
     * view and args go unchanged to the base presenter; this class adds no state of its own.
     */
    public Detec4HeaderPresenter(ScanDashboardHeaderContract view, Bundle args) {
        super(view, args);
    }

    /**
     * The base presenter decides when this is called. scan, device and cascadeType go unchanged to
     * the Detec4HeaderData constructor, so the caller picks the device.
     */
    @Override
    protected ScanDashboardHeaderData createHeader(ScanDocument scan, String device, CascadeType cascadeType) {
        return new Detec4HeaderData(scan, device, cascadeType);
    }
}
