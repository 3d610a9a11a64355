/*
 * A checked exception that carries only a message and is independent of the M24SR exception types.
 */
package de.galrivio.nfcplugin.exceptions;

public class FirmwareTookOverSessionException extends Exception {
    public FirmwareTookOverSessionException(String message) {
        super(message);
    }
}
