package de.galrivio.sopas.device.api;

/**
 * An exception is thrown if the getting or setting of a {@link IDACidItem}
 * fails.
 * 
 */
public class DACidItemException extends DAException {
    /**
     * Constructs an exception.
     */
    public DACidItemException() {
        super();
    }

    /**
     * Construct an exception with detail message.
     * 
     * @param message
     *            detail message for this exception
     */
    public DACidItemException(String message) {
        super(message);
    }

    /**
     * Construct an exception with a cause.
     * 
     * @param cause
     *            description exception
     */
    public DACidItemException(Throwable cause) {
        // With only a cause, the detail message becomes the cause's toString(), or null when the
        // cause is null.
        super(cause);
    }

    /**
     * Construct an exception with detail message and a cause.
     * 
     * @param message
     *            detail message for this exception
     * @param cause
     *            description exception
     */
    public DACidItemException(String message, Throwable cause) {
        // The given message is kept as it is, and the cause's message is not merged into it.
        super(message, cause);
    }
}
