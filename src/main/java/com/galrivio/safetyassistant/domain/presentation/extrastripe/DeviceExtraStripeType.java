package com.galrivio.safetyassistant.domain.presentation.extrastripe;

/**
 * The kinds of extra stripes: a configuration waiting for the device (opens it), and a note that
 * the device was not powered when it was scanned.
 */
public enum DeviceExtraStripeType {
    future_configuration, device_unpowered
}
