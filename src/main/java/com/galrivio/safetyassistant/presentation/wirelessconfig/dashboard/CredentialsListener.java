package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;

/**
 * Shows the SOPAS login dialog for a device and, after the login, starts the write through the
 * NFC screen.
 */
public interface CredentialsListener {

    void showAuthenticationDialog(CredentialsModel model);

    /**
     * Warns that the device still has its factory password; its OK starts the write.
     */
    void showDefaultCredentialsWarning(UseCaseParameters parameters);

    /**
     * The NFC screen that logs in, writes, reads the device back and checks it.
     */
    void openConfigEditor(UseCaseParameters parameters);
}
