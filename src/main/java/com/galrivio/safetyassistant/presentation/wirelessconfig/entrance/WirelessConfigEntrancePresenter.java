/*
 * Presenter type of the wireless configuration entrance, adding nothing to its base.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.entrance;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

public interface WirelessConfigEntrancePresenter extends WirelessConfigPresenter {
}
