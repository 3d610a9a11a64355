package de.galrivio.sopas.device.api;

/**
 * The client has invoked a SOPAS request with an invalid content. For example
 * text with prohibited characters.
 * 
 */
public class DAInvalidValueException extends DAException {

    /**
     * These are shared message texts for range, length and encoding checks. Reusing them keeps the
     * message identical wherever the same check fails.
     */
    public static final String MSG_VALUE_NOT_IN_RANGE = "Value not in range";
    public static final String MSG_VALUE_TOO_LOW = "Value too low";
    public static final String MSG_VALUE_TOO_HIGH = "Value too high";
    public static final String MSG_INVALID_STRING_LENGTH = "Invalid string length";
    public static final String MSG_INVALID_STRING_ENCODING = "Invalid string encoding";

    /**
     * Constructs an exception.
     */
    public DAInvalidValueException() {
        super();
    }

    /**
     * Constructs an exception with a cause.
     * 
     * @param cause
     *            description exception
     */
    public DAInvalidValueException(final Throwable cause) {
        super(cause);
    }

    public DAInvalidValueException(final String message) {
        super(message);
    }

    public DAInvalidValueException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
