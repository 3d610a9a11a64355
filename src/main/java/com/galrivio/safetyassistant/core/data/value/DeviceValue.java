package com.galrivio.safetyassistant.core.data.value;

import com.galrivio.safetyassistant.SafetyAssistantApplication;

/**
 * A value of a device with the string resource that formats it, e.g. a length in mm.
 */
public class DeviceValue {

    private final int stringRes;
    private final Object[] values;

    public DeviceValue(int stringRes, Object... values) {
        this.stringRes = stringRes;
        this.values = values;
    }

    public Object getValue(int index) {
        return values[index];
    }

    /**
     * The values formatted with the string resource.
     */
    @Override
    public String toString() {
        return SafetyAssistantApplication.getAppContext().getString(stringRes, values);
    }
}
