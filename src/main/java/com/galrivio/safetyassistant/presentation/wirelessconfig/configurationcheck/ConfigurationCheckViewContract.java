package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck;

import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.application.state.ApplicationState;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigHost;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck.state.StartStopState;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

/**
 * The check of a read device against the cloning configuration it is to hold.
 */
public interface ConfigurationCheckViewContract extends WirelessConfigHost {

    void showApplicationState(ApplicationState applicationState);

    void showCurrentConfig(ConfigurationItem item);

    void showClonedConfig(ConfigurationItem item);

    void updateStartStopButton(StartStopState state);

    void showConfigurationMatch(ConfigurationCheckPresenterImpl.CheckResult result);

    void openConfigurationFile(String docId);

    void openDeviceInfo(String cloudUUID);

    void openDeviceDetails(DeviceDescriptor dd);

    void showAuthenticationDialog(CredentialsModel model);

    void applyAuthenticationResult(LoginRequest payload);

    /**
     * Writes to the device through the NFC screen, which reads the device back and checks it
     * against the cloning configuration again.
     */
    void openConfigEditor(UseCaseParameters parameters);

    void finish();

    @Override
    default void onLoginRequest(LoginRequest loginRequest) {
        applyAuthenticationResult(loginRequest);
    }
}
