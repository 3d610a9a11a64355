package com.galrivio.safetyassistant.presentation.scandashboard.fragments;

import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;

import java.util.List;

/**
 * The device headers of a scan's dashboard.
 */
public interface ScanDashboardHeaderContract {

    void showHeaders(List<ScanDashboardHeaderData> scanDashboardHeaders);
}
