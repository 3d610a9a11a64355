/*
 * A fixed-code variant whose getErrorCode returns UNKNOWN_ERROR and whose message is built from
 * that code.
 */
package de.galrivio.nfcplugin.exceptions;

import de.galrivio.nfcplugin.M24SRErrorCode;

public class M24SRErrorStatusUnknownErrorException extends M24SRErrorStatusException {
    public M24SRErrorStatusUnknownErrorException() {
        super(M24SRErrorCode.UNKNOWN_ERROR);
    }
}
