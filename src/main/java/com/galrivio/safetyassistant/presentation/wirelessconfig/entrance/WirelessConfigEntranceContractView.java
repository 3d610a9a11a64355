package com.galrivio.safetyassistant.presentation.wirelessconfig.entrance;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

/**
 * The entrance of the wireless configuration: only the login state of the cloning screens.
 */
public interface WirelessConfigEntranceContractView extends WirelessConfigView {
}
