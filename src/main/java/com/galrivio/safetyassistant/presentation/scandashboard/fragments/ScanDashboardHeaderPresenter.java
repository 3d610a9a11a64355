/*
 * Builds the header list of a scan's dashboard: on view creation it loads the scan named in the
 * arguments, asks the subclass for one header per receiver present, and hands the list to the
 * view. Subclasses decide what a header contains; this class decides which receivers get one and
 * in what order.
 */
package com.galrivio.safetyassistant.presentation.scandashboard.fragments;

import android.os.Bundle;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.presentation.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one header for each receiver of the scan named by the argument "docId": the host and the
 * guests of a cascade.
 */
public abstract class ScanDashboardHeaderPresenter implements BasePresenter {

    private final ScanDashboardHeaderContract view;
    private final String docId;

    protected ScanDashboardHeaderPresenter(ScanDashboardHeaderContract view, Bundle args) {
        this.view = view;
        // args must not be null; a Bundle without a "docId" entry gives a null docId.
        this.docId = args.getString("docId");
    }

    /**
     * The header of a receiver of the device type.
     */
    protected abstract ScanDashboardHeaderData createHeader(ScanDocument scan, String device, CascadeType cascadeType);

    @Override
    public void onViewCreated() {
        ScanDocument scan = AppComponent.getInstance().scanRepository().get(docId);
        List<ScanDashboardHeaderData> headers = new ArrayList<>();
        if (scan != null) {
            ScanData data = scan.getScanData();
            // Headers follow the declaration order of CascadeType, and a receiver missing from the
            // scan data is skipped.
            for (CascadeType cascadeType : CascadeType.values()) {
                String device = ScanData.deviceKey(SenderReceiverType.receiver, cascadeType);
                if (data.hasDevice(device)) {
                    // The cascade type is passed only for a cascade scan and null otherwise, so
                    // createHeader must accept null.
                    headers.add(createHeader(scan, device, data.isCascade() ? cascadeType : null));
                }
            }
        }
        // An unknown scan still reaches the view, as an empty header list.
        view.showHeaders(headers);
    }
}
