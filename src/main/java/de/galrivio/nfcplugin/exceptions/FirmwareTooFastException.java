/*
 * A checked exception that carries only a message and sits outside the M24SR exception hierarchy.
 */
package de.galrivio.nfcplugin.exceptions;

public class FirmwareTooFastException extends Exception {
    public FirmwareTooFastException(String message) {
        super(message);
    }
}
