package com.galrivio.safetyassistant.model.status.level;

/**
 * How serious a device's state is.
 */
public enum StatusLevel {
    ok, warning, error
}
