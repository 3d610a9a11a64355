package com.galrivio.safetyassistant.domain.ndef.data.model;

import java.io.Serializable;

/**
 * The tag's fingerprint record: the SOPAS fingerprint of the device, as the device wrote it.
 */
public class NdefFingerprint implements Serializable {

    private final byte[] payload;

    public NdefFingerprint(byte[] payload) {
        this.payload = payload.clone();
    }

    public byte[] getPayload() {
        return payload.clone();
    }
}
