package com.galrivio.safetyassistant.domain.ndef.data.model;

/**
 * A command that asks for one variable, given by its index in the arguments.
 */
public class NdefVariableCommand extends NdefCommand {

    protected NdefVariableCommand(byte[] payload) {
        super(payload);
    }

    public int getVariableId() {
        return getArguments();
    }
}
