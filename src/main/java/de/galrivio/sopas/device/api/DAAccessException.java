package de.galrivio.sopas.device.api;

/**
 * An access to the device's memory space was prohibited. Details can be derived
 * from the cause of this exception.
 */
public class DAAccessException extends DAException {

    /**
     * Carries no message or cause, so there are no details to derive from a cause.
     */
    public DAAccessException() {
    }

    public DAAccessException(String message) {
        super(message);
    }

    public DAAccessException(Throwable cause) {
        super(cause);
    }

    public DAAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
