/*
 * Groups NDEF errors under M24SRErrorStatusException. The no-argument and cause constructors are
 * package-private, so only code in this package can call them.
 */
package de.galrivio.nfcplugin.exceptions;

public class NdefException extends M24SRErrorStatusException {
    NdefException(){
        super();
    }

    NdefException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    public NdefException(String detailMessage) {
        super(detailMessage);
    }
}
