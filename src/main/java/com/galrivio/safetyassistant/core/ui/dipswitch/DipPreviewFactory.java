package com.galrivio.safetyassistant.core.ui.dipswitch;

import android.graphics.Color;

import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

/**
 * How the switches of a device type look in the previews.
 */
public class DipPreviewFactory {

    private final int switchColor;

    private DipPreviewFactory(int switchColor) {
        this.switchColor = switchColor;
    }

    public static DipPreviewFactory forDeviceType(DipDeviceType deviceType) {
        return new DipPreviewFactory(deviceType == DipDeviceType.deTem ? Color.rgb(0x15, 0x65, 0xC0) : Color.rgb(0xEF, 0x6C, 0x00));
    }

    /**
     * Colour of the switches' knobs.
     */
    public int getSwitchColor() {
        return switchColor;
    }
}
