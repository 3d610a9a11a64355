package com.galrivio.safetyassistant.domain.nfc.error;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors that came up while a tag was read: each a short text for the status list.
 */
public class NfcErrorInfo implements Serializable {

    private final List<String> errors = new ArrayList<>();

    public NfcErrorInfo addError(String error) {
        errors.add(error);
        return this;
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }
}
