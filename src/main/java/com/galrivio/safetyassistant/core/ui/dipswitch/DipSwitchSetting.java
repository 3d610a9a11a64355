package com.galrivio.safetyassistant.core.ui.dipswitch;

import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import java.io.Serializable;

/**
 * Which DIP switches a screen shows: those of a device type and receiver type; configurable when
 * they are the user's own settings in the assistant (kept by the app), else the factory settings.
 */
public class DipSwitchSetting implements Serializable {

    private final ReceiverType receiverType;
    private final DipDeviceType deviceType;
    private final boolean configurable;

    public DipSwitchSetting(ReceiverType receiverType, DipDeviceType deviceType, boolean configurable) {
        this.receiverType = receiverType;
        this.deviceType = deviceType;
        this.configurable = configurable;
    }

    public ReceiverType getReceiverType() {
        return receiverType;
    }

    public DipDeviceType getDeviceType() {
        return deviceType;
    }

    public boolean isConfigurable() {
        return configurable;
    }

    public DipSwitchDefinition getDefinition() {
        return DipSwitchDefinition.of(deviceType, receiverType);
    }
}
