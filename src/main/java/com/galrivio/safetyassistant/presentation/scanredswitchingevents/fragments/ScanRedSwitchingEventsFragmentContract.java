/*
 * View of one device's event tab: it shows the event list and passes a picked event up as a key.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventList;

public interface ScanRedSwitchingEventsFragmentContract {

    void showEvents(RedSwitchingEventList redSwitchingEventList);

    void onEventSelected(PowerUpEventKey key);
}
