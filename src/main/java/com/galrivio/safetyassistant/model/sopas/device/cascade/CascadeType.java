package com.galrivio.safetyassistant.model.sopas.device.cascade;

/**
 * The place of a device in a cascade of light grids: the host, or the first or second guest.
 */
public enum CascadeType {
    host, guest1, guest2
}
