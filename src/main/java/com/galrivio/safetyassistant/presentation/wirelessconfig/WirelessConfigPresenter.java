package com.galrivio.safetyassistant.presentation.wirelessconfig;

import com.galrivio.safetyassistant.presentation.BasePresenter;

/**
 * Presenter of a cloning screen: the login stripe and the logout menu.
 */
public interface WirelessConfigPresenter extends BasePresenter {

    void onLoginStripeClicked();

    /**
     * The factory reset was confirmed.
     */
    void onLogoutRequested();

    void logout();
}
