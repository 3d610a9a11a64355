package com.galrivio.safetyassistant.presentation.redswitchingdetails;

import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;

public interface RedSwitchingDetailsViewContract {

    /**
     * @param redSwitchingEventsPowerup the power-up time of the scan, from which the event's time
     *                                  is computed
     */
    void showEventDetails(RedSwitchingEventData redSwitchingEventData, NdefPowerUpTime redSwitchingEventsPowerup);

    void showNoEventError();
}
