/*
 * onViewCreated reads the scanned device and, if one is given, a cloning configuration. It sets
 * the device and application state fields that the later actions use. The start/stop flow then
 * runs from onStartStopSelected through the login dialog to submitLoginRequest, which sends a
 * write of a single variable to the config editor. Without a scan for the device, the screen
 * closes at once.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.core.usecase.communication.CloningUseCaseParameters;
import com.galrivio.safetyassistant.domain.application.state.ApplicationState;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.ndef.data.SopasVariable;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck.state.StartStopState;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.CredentialsModel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

/**
 * Compares the safety checksum of the read device with that of the cloning configuration and
 * shows the state of the device's application; starting or stopping it needs a SOPAS login.
 */
public class ConfigurationCheckPresenterImpl implements ConfigurationCheckPresenter {

    /**
     * onlyCurrent when there is no cloning configuration to compare; equal only when the device's
     * checksum is non-null and matches; different in every other case, including a missing device
     * checksum.
     */
    public enum CheckResult {
        different, equal, onlyCurrent
    }

    private final ConfigurationCheckViewContract view;
    private final String deviceUUID;
    /**
     * Id of the cloning configuration; may be null, and then nothing is compared.
     */
    private final String clonedUUID;
    private final PasswordStore passwordStore = AppComponent.getInstance().passwordStore();
    /**
     * Set in onViewCreated from the scan; the login dialog and the stored password use it.
     */
    private DeviceDescriptor device;
    /**
     * Starts as UNKNOWN, which keeps start/stop disabled until a state has been read.
     */
    private ApplicationState applicationState = ApplicationState.UNKNOWN;

    public ConfigurationCheckPresenterImpl(ConfigurationCheckViewContract view, String deviceUUID, String clonedUUID) {
        this.view = view;
        this.deviceUUID = deviceUUID;
        this.clonedUUID = clonedUUID;
    }

    @Override
    public void onViewCreated() {
        ScanDocument current = AppComponent.getInstance().scanRepository().get(deviceUUID);
        if (current == null) {
            view.finish();
            return;
        }
        device = new DeviceDescriptor(current);
        ConfigurationItem currentItem = ConfigurationItem.of(current);
        CloningConfiguration cloned = clonedUUID == null ? null : AppComponent.getInstance().cloningRepository().get(clonedUUID);
        view.showCurrentConfig(currentItem);
        view.showClonedConfig(cloned == null ? null : cloned.getItem());
        if (cloned == null) {
            view.showConfigurationMatch(CheckResult.onlyCurrent);
        } else if (currentItem.getSafetyChecksum() != null && currentItem.getSafetyChecksum().equals(cloned.getSafetyChecksum())) {
            view.showConfigurationMatch(CheckResult.equal);
        } else {
            view.showConfigurationMatch(CheckResult.different);
        }

        // Read from the receiver host's ApplicationState variable; ApplicationState.fromString
        // decides what a missing or unexpected string becomes.
        applicationState = ApplicationState.fromString(current.getScanData().getString(ConfigurationItem.RECEIVER_HOST, SopasVariable.ApplicationState.name()));
        view.showApplicationState(applicationState);
        // STOPPED offers start, UNKNOWN disables the button, and any other state offers stop.
        view.updateStartStopButton(applicationState == ApplicationState.STOPPED ? StartStopState.START
                : applicationState == ApplicationState.UNKNOWN ? StartStopState.DISABLED : StartStopState.STOP);
    }

    @Override
    public void onCurrentConfigSelected() {
        view.openDeviceDetails(device);
    }

    @Override
    public void onClonedConfigSelected() {
        if (clonedUUID != null) {
            view.openConfigurationFile(clonedUUID);
        }
    }

    @Override
    public void onStartStopSelected() {
        // Same rule as the disabled button: an unknown state never opens the login.
        if (applicationState != ApplicationState.UNKNOWN) {
            view.showAuthenticationDialog(CredentialsModel.create(passwordStore, device));
        }
    }

    @Override
    public void onCancelSelected() {
        view.finish();
    }

    /**
     * Keeps the password when asked and writes the application state, running for a stopped
     * application and stopped else.
     */
    @Override
    public void submitLoginRequest(LoginRequest loginRequest) {
        if (loginRequest.isStorePassword()) {
            passwordStore.setPassword(device.getDeviceEntry(), loginRequest.getUserLevel(), loginRequest.getPassword());
        }
        // A stopped application is asked to run, and any other known state is asked to stop.
        ScanData state = new ScanData().put(ConfigurationItem.RECEIVER_HOST, SopasVariable.ApplicationState.name(),
                applicationState == ApplicationState.STOPPED ? "running" : "stopped");
        // The write carries the cloning id, which may be null, and a ScanData holding only the one
        // state variable.
        view.openConfigEditor(new CloningUseCaseParameters(clonedUUID, loginRequest, state, new UserLevelConfigurationMap()));
        // The check screen closes as soon as the editor has been opened.
        view.finish();
    }
}
