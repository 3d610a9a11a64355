package com.galrivio.safetyassistant.common.ui.model;

/**
 * The device's NFC adapter as the scan button shows it.
 */
public enum NfcState {
    enabled,
    disabled,
    missing
}
