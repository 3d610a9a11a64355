package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;

/**
 * Host of the event pages: opens a selected event.
 */
public interface EventSelectionListener {

    void onEventSelected(PowerUpEventKey key);
}
