package de.galrivio.iolink.communication.silink.framehandler;

/**
 * Exception class for errors in the frame handlers.
 * 
 */
public class FrameHandlerException extends Exception {

    private static final long serialVersionUID = 7093564590534243289L;

    /** Constructor. */
    FrameHandlerException() {
        super();
    }

    /**
     * Constructor with message.
     * 
     * @param message
     *            message
     */
    FrameHandlerException(String message) {
        super(message);
    }

    /**
     * Constructor with message and cause.
     * 
     * @param message
     *            message
     * @param cause
     *            cause
     */
    FrameHandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor with cause.
     * 
     * @param cause
     *            cause
     */
    FrameHandlerException(Throwable cause) {
        super(cause);
    }

}
