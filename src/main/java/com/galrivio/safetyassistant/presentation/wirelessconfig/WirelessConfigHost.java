package com.galrivio.safetyassistant.presentation.wirelessconfig;

import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

/**
 * A screen that shows the SOPAS login dialog and receives the user level and password chosen in it.
 */
public interface WirelessConfigHost {

    void onLoginRequest(LoginRequest loginRequest);
}
