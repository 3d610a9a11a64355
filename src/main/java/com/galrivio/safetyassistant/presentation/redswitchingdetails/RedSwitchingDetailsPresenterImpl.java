/*
 * Finds one switch-off event of a stored scan and hands it, with the power-up time given at
 * construction, to the view. onViewCreated reads the scan by the key's document id, takes the
 * SwitchOffEvents array of the key's device, and shows the first entry the key matches. A missing
 * key, power-up time, scan, array or match all end in the no-event error.
 */
package com.galrivio.safetyassistant.presentation.redswitchingdetails;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;

import org.json.JSONArray;

/**
 * Looks the event up in the device's SwitchOffEvents of the stored scan and shows it, or says
 * that there is no such event.
 */
public class RedSwitchingDetailsPresenterImpl implements RedSwitchingDetailsPresenter {

    private final RedSwitchingDetailsViewContract view;
    private final PowerUpEventKey key;
    private final NdefPowerUpTime powerUpTime;

    public RedSwitchingDetailsPresenterImpl(RedSwitchingDetailsViewContract view, PowerUpEventKey key, NdefPowerUpTime powerUpTime) {
        this.view = view;
        this.key = key;
        this.powerUpTime = powerUpTime;
    }

    @Override
    public void onViewCreated() {
        // A null key or power-up time skips the lookup, so the screen falls through to the
        // no-event error instead of failing.
        ScanDocument scan = key == null || powerUpTime == null ? null : AppComponent.getInstance().scanRepository().get(key.getDocId());
        JSONArray entries = scan == null ? null : scan.getScanData().getArray(key.getDevice(), ScanData.SWITCH_OFF_EVENTS);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            // The first entry the key matches ends the method, so any later matching entries are
            // never shown.
            if (key.matches(entries.optJSONObject(i))) {
                view.showEventDetails(new RedSwitchingEventData(entries.optJSONObject(i)), powerUpTime);
                return;
            }
        }
        view.showNoEventError();
    }
}
