package com.galrivio.safetyassistant.presentation.enternfc;

/**
 * What the NFC screen reads from a tag: a scan of the device's state, or the device's
 * configuration.
 */
public enum EnterNfcMode {
    READ_SCAN,
    READ_DEVICE
}
