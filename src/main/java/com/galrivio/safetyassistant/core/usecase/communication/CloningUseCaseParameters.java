package com.galrivio.safetyassistant.core.usecase.communication;

/**
 * The use case of a wireless configuration: the device is read and checked against the cloning
 * configuration it is to hold (none: only its current configuration is shown).
 */
public class CloningUseCaseParameters implements UseCaseParameters {
    private final String clonedConfigurationUuid;

    public CloningUseCaseParameters(String clonedConfigurationUuid) {
        this.clonedConfigurationUuid = clonedConfigurationUuid;
    }

    @Override
    public String getClonedConfigurationUuid() {
        return clonedConfigurationUuid;
    }
}
