package com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;

/**
 * Listener of the event list: a tapped event is shown.
 */
public interface ScanRedSwitchingEventsMessageListener {

    void onEventSelected(PowerUpEventKey key);

    void showMessage(RedSwitchingEventData eventData);
}
