package com.galrivio.safetyassistant.core.usecase.communication;

import java.io.Serializable;

/**
 * What a screen that starts the NFC screen for one of its use cases hands on with the intent: the
 * configuration that the read device is checked against.
 */
public interface UseCaseParameters extends Serializable {

    String getClonedConfigurationUuid();
}
