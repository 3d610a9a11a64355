/*
 * A checked timeout error for scanning. The first two constructors use the fixed German message
 * "Timeout beim Scannen", and the third takes the caller's message.
 */
package de.galrivio.nfcplugin.exceptions;

public class SessionTimeoutException extends Exception {

    public SessionTimeoutException() {
        super("Timeout beim Scannen");
    }

    public SessionTimeoutException(Throwable error) {
        super("Timeout beim Scannen", error);
    }

    public SessionTimeoutException(String message, Throwable error) {
        super(message, error);
    }
}
