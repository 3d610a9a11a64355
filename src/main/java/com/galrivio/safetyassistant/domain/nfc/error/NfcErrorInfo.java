package com.galrivio.safetyassistant.domain.nfc.error;

import com.galrivio.safetyassistant.core.scan.model.NdefTraceEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors that came up while a tag was read: each a short text for the status list; and the
 * trace of the commands sent to the tag.
 */
public class NfcErrorInfo implements Serializable {

    private final List<String> errors = new ArrayList<>();
    private final List<NdefTraceEntry> traceEntries = new ArrayList<>();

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

    public NfcErrorInfo addTraceEntry(NdefTraceEntry entry) {
        traceEntries.add(entry);
        return this;
    }

    public List<NdefTraceEntry> getTraceEntries() {
        return traceEntries;
    }
}
