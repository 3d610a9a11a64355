package de.galrivio.sopas.zero.api;

/**
 * This Exception class is thrown by the ZeroApplicationApi.
 * 
 */
public class ZAException extends Exception {

    /**
     * Creates an Exception object.
     */
    public ZAException() {
        super();
    }

    /**
     * Creates an Exception object with a message and cause.
     * 
     * @param message the exceptions message string
     * @param cause the cause
     */
    public ZAException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an Exception object with a message.
     * 
     * @param message the exceptions message string
     */
    public ZAException(String message) {
        super(message);
    }

    /**
     * Creates an Exception object with a cause.
     * 
     * @param cause
     */
    public ZAException(Throwable cause) {
        super(cause);
    }
}
