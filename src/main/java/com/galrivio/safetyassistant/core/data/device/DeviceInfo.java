/*
 * Holds one Device in a final field and is Serializable like Device, so both can go through Java
 * serialization together.
 */
package com.galrivio.safetyassistant.core.data.device;

import com.galrivio.safetyassistant.core.device.Device;

import java.io.Serializable;

/**
 * What a scan tells about its device.
 */
public class DeviceInfo implements Serializable {

    private final Device device;

    public DeviceInfo(Device device) {
        this.device = device;
    }

    public Device getDevice() {
        return device;
    }
}
