package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

/**
 * Marks a screen that belongs to the wireless configuration.
 */
public interface WirelessConfig {
}
