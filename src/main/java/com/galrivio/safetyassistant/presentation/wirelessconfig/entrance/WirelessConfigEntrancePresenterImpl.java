package com.galrivio.safetyassistant.presentation.wirelessconfig.entrance;

import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

/**
 * Shows the login state of the password store; reading the device is up to the view.
 */
public class WirelessConfigEntrancePresenterImpl extends BaseWirelessConfigPresenter<WirelessConfigEntranceContractView> implements WirelessConfigEntrancePresenter {

    public WirelessConfigEntrancePresenterImpl(WirelessConfigEntranceContractView view) {
        super(view);
    }
}
