/*
 * On view creation it loads the scan by id and either reports a load error or hands the view one
 * ErrorHistoryDevice for each of the scan's devices, each with a display title. The view builds
 * its tabs from that list.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevice;
import com.galrivio.safetyassistant.core.usecase.errorhistory.ErrorHistoryDevices;
import com.galrivio.safetyassistant.util.DeviceTitle;

/**
 * Loads the scan and shows one error history tab for each of its devices.
 */
public class ScanErrorHistoryPresenterImpl implements ScanErrorHistoryPresenter {

    private final ScanErrorHistoryContract view;
    private final String docId;

    public ScanErrorHistoryPresenterImpl(ScanErrorHistoryContract view, String docId) {
        this.view = view;
        this.docId = docId;
    }

    @Override
    public void onViewCreated() {
        // A null docId is treated like a missing scan, and the repository is then not asked at
        // all.
        ScanDocument scan = docId == null ? null : AppComponent.getInstance().scanRepository().get(docId);
        if (scan == null) {
            view.showLoadError();
            return;
        }
        ErrorHistoryDevices devices = new ErrorHistoryDevices();
        // Tabs follow the order of getDevices, and each title comes from DeviceTitle using the
        // application context.
        for (String device : scan.getScanData().getDevices()) {
            devices.add(new ErrorHistoryDevice(scan, device,
                    DeviceTitle.of(SafetyAssistantApplication.getAppContext(), scan.getScanData(), device)));
        }
        view.showTabs(devices);
    }
}
