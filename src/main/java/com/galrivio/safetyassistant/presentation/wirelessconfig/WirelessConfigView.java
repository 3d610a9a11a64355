package com.galrivio.safetyassistant.presentation.wirelessconfig;

/**
 * The login state of a cloning screen: the login stripe and the master-password dialogs.
 */
public interface WirelessConfigView {

    void showLoginStripe();

    void hideLoginStripe();

    void showLoginDialog();

    void showCreatePasswordDialog();

    void showFactoryResetDialog();

    void onLoggedIn();

    void requestLogout();

    /**
     * A forgotten master password leads to the factory reset; a saved one logs in.
     */
    interface WirelessConfigListener extends com.galrivio.safetyassistant.presentation.wirelessconfig.callback.WirelessConfigListener {

        void showFactoryResetDialog();

        @Override
        default void onForgotPasswordRequested() {
            showFactoryResetDialog();
        }

        @Override
        default void onMasterPasswordSaved() {
            onLoggedIn();
        }
    }

    interface WirelessStateListener {
    }
}
