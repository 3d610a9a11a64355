package de.galrivio.sopas.zero.api.spc;

/**
 * An SpcException is thrown as soon as an unrecoverable error occurs.
 * 
 */
public class SpcException extends Exception {

    /**
     * Constructs an SpcException without detail message.
     */
    public SpcException() {

    }

    /**
     * Constructs an SpcException with detail message and throwable cause.
     * 
     * @param message the detail message
     * @param cause the throwable cause
     */
    public SpcException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an SpcException with detail message.
     * 
     * @param message the detail message
     */
    public SpcException(String message) {
        super(message);
    }

    /**
     * Constructs an SpcException with throwable cause.
     * 
     * @param cause the throwable cause
     */
    public SpcException(Throwable cause) {
        super(cause);
    }
}
