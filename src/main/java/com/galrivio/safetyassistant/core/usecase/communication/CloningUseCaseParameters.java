package com.galrivio.safetyassistant.core.usecase.communication;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

/**
 * The use case of a wireless configuration: after the login the variables and the user-level
 * changes are written to the device, which is then read and checked against the cloning
 * configuration it is to hold (none: only its current configuration is shown).
 */
public class CloningUseCaseParameters implements UseCaseParameters {
    private final String clonedConfigurationUuid;
    private final LoginRequest loginRequest;
    private final ScanData variables;
    private final UserLevelConfigurationMap userLevelChanges;

    public CloningUseCaseParameters(String clonedConfigurationUuid, LoginRequest loginRequest, ScanData variables, UserLevelConfigurationMap userLevelChanges) {
        this.clonedConfigurationUuid = clonedConfigurationUuid;
        this.loginRequest = loginRequest;
        this.variables = variables;
        this.userLevelChanges = userLevelChanges;
    }

    @Override
    public String getClonedConfigurationUuid() {
        return clonedConfigurationUuid;
    }

    @Override
    public LoginRequest getLoginRequest() {
        return loginRequest;
    }

    @Override
    public ScanData getVariables() {
        return variables;
    }

    @Override
    public UserLevelConfigurationMap getUserLevelChanges() {
        return userLevelChanges;
    }
}
