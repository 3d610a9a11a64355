/*
 * Loads the scan once, builds one tab per receiver device, and later pairs a picked event with the
 * scan's power-up time to open its details. onEventSelected reads the scan stored by
 * onViewCreated, so it must come after a successful load.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventList;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventTabs;
import com.galrivio.safetyassistant.util.DeviceTitle;

/**
 * Loads the scan and shows the switch-off events of each receiver, the unit whose outputs switch
 * off, in a tab of its own.
 */
public class ScanRedSwitchingEventsPresenterImpl implements ScanRedSwitchingEventsPresenter {

    private final ScanRedSwitchingEventsContract view;
    private final String docId;
    /**
     * Set by onViewCreated; stays null when the document is not found.
     */
    private ScanDocument scan;

    public ScanRedSwitchingEventsPresenterImpl(ScanRedSwitchingEventsContract view, String docId) {
        this.view = view;
        this.docId = docId;
    }

    @Override
    public void onViewCreated() {
        scan = AppComponent.getInstance().scanRepository().get(docId);
        if (scan == null) {
            view.showLoadError();
            return;
        }
        RedSwitchingEventTabs tabs = new RedSwitchingEventTabs();
        for (String device : scan.getScanData().getDevices()) {
            // Devices are matched by name prefix, so each device key that starts with the
            // receiver's enum name gets a tab, in the order getDevices returns them. With no such
            // device the view gets an empty tab set.
            if (device.startsWith(SenderReceiverType.receiver.name())) {
                tabs.add(new RedSwitchingEventList(scan, device,
                        DeviceTitle.of(SafetyAssistantApplication.getAppContext(), scan.getScanData(), device)));
            }
        }
        view.showTabs(tabs);
    }

    @Override
    public void onEventSelected(PowerUpEventKey key) {
        // The scan's power-up time goes along with the key so the details screen can work out the
        // event's time.
        view.openEventDetails(key, scan.getPowerUpTime());
    }
}
