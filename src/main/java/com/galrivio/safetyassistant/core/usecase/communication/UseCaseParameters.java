package com.galrivio.safetyassistant.core.usecase.communication;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import java.io.Serializable;

/**
 * What a screen that starts the NFC screen for one of its use cases hands on with the intent: the
 * login and what to write to the device, and the configuration that the device, read back, is
 * checked against.
 */
public interface UseCaseParameters extends Serializable {

    String getClonedConfigurationUuid();

    LoginRequest getLoginRequest();

    /**
     * The variables to write, per device.
     */
    ScanData getVariables();

    UserLevelConfigurationMap getUserLevelChanges();
}
