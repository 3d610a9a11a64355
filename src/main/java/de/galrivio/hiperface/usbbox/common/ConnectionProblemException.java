package de.galrivio.hiperface.usbbox.common;

/**
 * Exception to notify not embedded errors, like IO errors on a stream.
 */
public class ConnectionProblemException extends Exception {
    
    /**
     * Used for failures of the link itself, as opposed to ErrorResponseException, which carries a
     * device status code.
     */
    public ConnectionProblemException() {
        super();
    }

    /**
     * Keep the underlying IO failure as the cause so its stack trace stays attached.
     */
    public ConnectionProblemException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConnectionProblemException(String message) {
        super(message);
    }

    public ConnectionProblemException(Throwable cause) {
        super(cause);
    }
}
