package com.galrivio.safetyassistant.model.sopas.device.cascade;

/**
 * The two units of a light grid.
 */
public enum SenderReceiverType {
    receiver, sender
}
