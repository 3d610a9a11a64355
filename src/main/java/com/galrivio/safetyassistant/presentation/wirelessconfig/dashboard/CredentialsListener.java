package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;

/**
 * Shows the SOPAS login dialog for a device.
 */
public interface CredentialsListener {

    void showAuthenticationDialog(CredentialsModel model);
}
