package com.galrivio.safetyassistant.presentation.enternfc;

import androidx.annotation.StringRes;

import com.galrivio.dataexmachina.R;

/**
 * What the NFC screen reads from a tag: a scan of the device's state, or the device's
 * configuration.
 */
public enum EnterNfcMode {
    READ_SCAN(R.string.enter_nfc_toolbar_label),
    READ_DEVICE(R.string.wireless_config_read_reference_device_toolbar_label);

    private final int titleResId;

    EnterNfcMode(@StringRes int titleResId) {
        this.titleResId = titleResId;
    }

    public int getTitleResId() {
        return titleResId;
    }
}
