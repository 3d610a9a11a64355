package com.galrivio.safetyassistant.presentation.wirelessconfig.callback;

/**
 * What the password dialogs ask of the screen that shows them.
 */
public interface WirelessConfigActions {

    /**
     * Erase the password store and log out (factory reset).
     */
    void requestLogout();
}
