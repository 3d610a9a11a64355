package de.galrivio.iolink.tmg.v2;

/**
 * Exception thrown by native library and JNI part of Java library.
 * 
 */
public class TmgException extends Exception
{
    /**
     * Value of the error code.
     */
    private final int m_errorValue;

    /**
     * Error message
     */
    private final String m_message;

    /**
     * Construct an exception from an error code.
     * 
     * @param errorValue
     *            value as returned from the IO-Link driver.
     */
    public TmgException(int errorValue)
    {
        // Must be assigned before getErrorCode() runs on the next line, because the message is the
        // name of the ErrorCode looked up from this value.
        m_errorValue = errorValue;
        m_message = getErrorCode().name();
    }

    /**
     * Construct an exception from an error message.
     * 
     * <p>
     * This is used by the JNI part of this library. The JNI part adds
     * information to the error.
     * 
     * @param message
     *            detail message of the exception
     */
    public TmgException(String message)
    {
        // Every message-based exception reports JNI_ERROR as its code, so getErrorValue cannot
        // tell these apart by code.
        m_errorValue = ErrorCode.JNI_ERROR.toNative();
        m_message = message;
    }

    /**
     * Get the value of the error code.
     * 
     * <p>
     * TODO: Check if this value is useful to be exposed.
     * 
     * @return the value of the error code.
     */
    public ErrorCode getErrorCode()
    {
        return ErrorCode.fromNative(m_errorValue);
    }

    /**
     * Get the value of the error code.
     * 
     * <p>
     * TODO: Check if this value is useful to be exposed.
     * 
     * @return the value of the error code.
     */
    public int getErrorValue()
    {
        return m_errorValue;
    }

    /**
     * No message is passed to the Exception constructor, so this override is what supplies the
     * text for getMessage and toString.
     */
    @Override
    public String getMessage()
    {
        return m_message;
    }
}
