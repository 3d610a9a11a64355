/*
 * The base checked exception for M24SR errors. Only the error-code constructor sets errorCode, so
 * getErrorCode returns null for instances built from a message, a cause or nothing.
 */
package de.galrivio.nfcplugin.exceptions;

import de.galrivio.nfcplugin.M24SRErrorCode;

public class M24SRErrorStatusException extends Exception {
    private M24SRErrorCode errorCode;

    public M24SRErrorStatusException() {
        super();
    }

    public M24SRErrorStatusException(M24SRErrorCode errorCode) {
        // The message shows both the ordinal and the name of the given code.
        super("M24SR returned errorCode: " + errorCode.ordinal() + " = " + errorCode.name());
        this.errorCode = errorCode;
    }

    public M24SRErrorStatusException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    public M24SRErrorStatusException(String detailMessage) {
        super(detailMessage);
    }

    public M24SRErrorCode getErrorCode() {
        return errorCode;
    }
}
