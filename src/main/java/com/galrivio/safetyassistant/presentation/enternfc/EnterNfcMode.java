package com.galrivio.safetyassistant.presentation.enternfc;

import androidx.annotation.StringRes;

import com.galrivio.dataexmachina.R;

/**
 * What the NFC screen reads from a tag: a scan of the device's state, the device's
 * configuration, or a configuration to keep as a new cloning configuration.
 */
public enum EnterNfcMode {
    READ_SCAN(R.string.enter_nfc_toolbar_label),
    READ_DEVICE(R.string.wireless_config_read_reference_device_toolbar_label),
    READ_CONFIGURATION(R.string.cloning_dashboard_read);

    private final int titleResId;

    EnterNfcMode(@StringRes int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
