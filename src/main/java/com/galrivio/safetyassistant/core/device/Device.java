package com.galrivio.safetyassistant.core.device;

import com.galrivio.safetyassistant.core.model.DeviceCategory;

import java.io.Serializable;

/**
 * The device a scan was read from.
 */
public class Device implements Serializable {

    /**
     * The device families the app knows, named as in the scan's DeviceType variable.
     */
    public enum DeviceType {
        detec4, detem, scangrid
    }

    private final DeviceCategory model;

    public Device(DeviceCategory model) {
        this.model = model;
    }

    public DeviceCategory getModel() {
        return model;
    }
}
