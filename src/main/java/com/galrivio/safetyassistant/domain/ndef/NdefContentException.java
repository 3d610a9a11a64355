package com.galrivio.safetyassistant.domain.ndef;

/**
 * The data on the tag could not be made sense of.
 */
public class NdefContentException extends Exception {

    public NdefContentException(String message) {
        super(message);
    }

    public NdefContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
