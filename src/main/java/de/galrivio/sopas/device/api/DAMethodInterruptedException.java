package de.galrivio.sopas.device.api;

/**
 * A method has been interrupted or cancelled before it has been
 * started. Details can be derived from the cause of this exception.
 * 
 */
public class DAMethodInterruptedException extends DAException {

    /**
     * Carries no details. Use the message or cause constructors to record why the method did not
     * start.
     */
    public DAMethodInterruptedException() {
    }

    public DAMethodInterruptedException(String message) {
        super(message);
    }

    public DAMethodInterruptedException(Throwable cause) {
        super(cause);
    }

    public DAMethodInterruptedException(String message, Throwable cause) {
        super(message, cause);
    }

}
