/*
 * A checked session error that carries a message and optionally an underlying Throwable cause.
 */
package de.galrivio.nfcplugin.exceptions;

public class SessionException extends Exception {
    public SessionException(String message){
        super(message);
    }

    public SessionException(String message, Throwable error) {
        super(message, error);
    }
}
