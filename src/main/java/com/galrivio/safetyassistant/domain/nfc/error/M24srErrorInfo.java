package com.galrivio.safetyassistant.domain.nfc.error;

import de.galrivio.nfcplugin.M24SRErrorCode;

import java.io.Serializable;

/**
 * The status word with which the M24SR tag refused a command.
 */
public class M24srErrorInfo implements Serializable {

    private final M24SRErrorCode errorCode;

    public M24srErrorInfo(M24SRErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return errorCode.toString();
    }
}
