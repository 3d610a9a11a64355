package de.galrivio.sopas.usb;

/**
 * Exception to be thrown if problems with the USB communication occur.
 */
@SuppressWarnings("javadoc")
public class USBException extends Exception {

    public USBException() {
    }

    public USBException(String message) {
        super(message);
    }

    public USBException(Throwable cause) {
        super(cause);
    }

    /**
     * Callers in this package log getMessage() and rethrow this exception wrapped in an
     * IOException.
     */
    public USBException(String message, Throwable cause) {
        super(message, cause);
    }

}
