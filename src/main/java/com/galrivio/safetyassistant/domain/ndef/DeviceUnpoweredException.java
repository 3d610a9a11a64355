package com.galrivio.safetyassistant.domain.ndef;

/**
 * A command was written to the tag, but the device did not take it up: it has no power.
 */
public class DeviceUnpoweredException extends Exception {

    public DeviceUnpoweredException() {
        super("The device did not answer the command: it is not powered");
    }
}
