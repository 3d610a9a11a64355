package com.galrivio.safetyassistant.core.data.event;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;

import java.io.Serializable;

/**
 * An entry of a device's error history: the event, and whether the device logged it as an error or
 * as a warning.
 */
public class ErrorEventKey implements Serializable {

    private final PowerUpEventKey powerUpEventKey;
    private final StatusLevel statusLevel;

    public ErrorEventKey(PowerUpEventKey powerUpEventKey, StatusLevel statusLevel) {
        this.powerUpEventKey = powerUpEventKey;
        this.statusLevel = statusLevel;
    }

    public PowerUpEventKey getPowerUpEventKey() {
        return powerUpEventKey;
    }

    public StatusLevel getStatusLevel() {
        return statusLevel;
    }
}
