package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigHost;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

/**
 * Hands the login chosen in the SOPAS login dialog on to the dashboard's presenter.
 */
public interface LoginRequestListener extends WirelessConfigHost {

    void submitAuthentication(LoginRequest request);

    @Override
    default void onLoginRequest(LoginRequest loginRequest) {
        submitAuthentication(loginRequest);
    }
}
