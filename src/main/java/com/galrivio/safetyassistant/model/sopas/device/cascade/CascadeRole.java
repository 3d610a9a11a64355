package com.galrivio.safetyassistant.model.sopas.device.cascade;

/**
 * Whether a scanned system is a single host or a cascade of a host with guests.
 */
public enum CascadeRole {
    host, cascade
}
