package com.galrivio.safetyassistant.domain.ndef;

/**
 * A variable of a dataset on the tag does not match its checksum.
 */
public class NdefChecksumException extends NdefContentException {

    public NdefChecksumException(String variable) {
        super("Checksum of " + variable + " does not match");
    }
}
