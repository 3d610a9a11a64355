package com.galrivio.safetyassistant.domain.ndef.data.model;

import com.galrivio.safetyassistant.domain.ndef.data.SopasVariable;

/**
 * The request of a single SOPAS variable.
 */
public class NdefSopasVariableCommand extends NdefVariableCommand {

    NdefSopasVariableCommand(byte[] payload) {
        super(payload);
    }

    /**
     * The variable, or null when the app does not know its index.
     */
    @Override
    public SopasVariable getSopasVariable() {
        return SopasVariable.fromIndex(getVariableId());
    }
}
