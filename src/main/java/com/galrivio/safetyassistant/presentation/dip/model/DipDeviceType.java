package com.galrivio.safetyassistant.presentation.dip.model;

/**
 * The device families the DIP-switch assistant configures.
 */
public enum DipDeviceType {
    deTem,
    deTec,
    smartBoxDetection
}
