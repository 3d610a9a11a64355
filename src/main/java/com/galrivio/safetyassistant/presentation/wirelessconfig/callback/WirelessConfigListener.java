package com.galrivio.safetyassistant.presentation.wirelessconfig.callback;

/**
 * Hears the outcome of the password dialogs.
 */
public interface WirelessConfigListener extends WirelessConfigActions {

    void onLoggedIn();

    void onForgotPasswordRequested();

    void onMasterPasswordSaved();
}
