package com.galrivio.safetyassistant.core.scan.model;

import com.galrivio.safetyassistant.domain.ndef.data.model.NdefCommand;

import java.io.Serializable;

/**
 * One command sent to the tag while a scan was read: its place in the reading, the command and
 * how often its response was read again before the device had answered.
 */
public class NdefTraceEntry implements Serializable {

    private final int index;
    private final NdefCommand command;
    private final int retries;

    public NdefTraceEntry(int index, NdefCommand command, int retries) {
        this.index = index;
        this.command = command;
        this.retries = retries;
    }

    public int getIndex() {
        return index;
    }

    public NdefCommand getCommand() {
        return command;
    }

    public int getRetries() {
        return retries;
    }
}
