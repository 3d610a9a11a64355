package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventTabs;
import com.galrivio.safetyassistant.presentation.ScanView;

public interface ScanRedSwitchingEventsContract extends ScanView<RedSwitchingEventTabs> {

    /**
     * @param powerUpTime the power-up time of the scan, from which the event's time is computed
     */
    void openEventDetails(PowerUpEventKey key, NdefPowerUpTime powerUpTime);
}
