/*
 * Presenter of the switch-off events screen, which also passes on an event picked in one of its
 * tabs.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ScanRedSwitchingEventsPresenter extends BasePresenter {

    void onEventSelected(PowerUpEventKey key);
}
