/*
 * Holds one DeviceType, set once at construction, in a Serializable object that offers only a
 * getter.
 */
package com.galrivio.safetyassistant.core.model;

import com.galrivio.safetyassistant.core.device.Device.DeviceType;

import java.io.Serializable;

/**
 * The kind of a device.
 */
public class DeviceCategory implements Serializable {

    private final DeviceType type;

    public DeviceCategory(DeviceType type) {
        this.type = type;
    }

    public DeviceType getType() {
        return type;
    }
}
