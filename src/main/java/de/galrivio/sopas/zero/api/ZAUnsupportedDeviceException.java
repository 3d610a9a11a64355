package de.galrivio.sopas.zero.api;

/**
 * This ZAException is thrown if the device is not supported in the actual context.
 * 
 */
public class ZAUnsupportedDeviceException extends ZAException {

    /**
     * Creates an ZAUnsupportedDeviceException object.
     */
    public ZAUnsupportedDeviceException() {
        super();
    }

    /**
     * Creates an ZAUnsupportedDeviceException object with a message and cause.
     * 
     * @param message the exceptions message string
     * @param cause the cause
     */
    public ZAUnsupportedDeviceException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates an ZAUnsupportedDeviceException object with a message.
     * 
     * @param message the exceptions message string
     */
    public ZAUnsupportedDeviceException(String message) {
        super(message);
    }

    /**
     * Creates an ZAUnsupportedDeviceException object with a cause.
     * 
     * @param cause
     */
    public ZAUnsupportedDeviceException(Throwable cause) {
        super(cause);
    }

}
