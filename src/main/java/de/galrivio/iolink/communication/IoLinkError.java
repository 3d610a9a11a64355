/*
 * Exception carrying an IO-Link error code pair and the NapiError derived from it. The first
 * constructor puts both codes into the message as unsigned hex, so byte -128 prints as 0x80; the
 * NapiError constructor uses the error's name as message and leaves both codes 0.
 */
package de.galrivio.iolink.communication;

public class IoLinkError extends Exception {
    private final byte m_errorCode;
    private final byte m_additionalCode;
    private final NapiError m_error;

    public IoLinkError(final String message, final byte errorCode, final byte additionalCode) {
        super(String.format("%s\nIO-Link ErrorCode 0x%x, AdditionalCode 0x%x", message, errorCode & 0xFF, additionalCode & 0xFF));

        m_errorCode = errorCode;
        m_additionalCode = additionalCode;
        m_error = NapiError.createIOLErrorCode(errorCode, additionalCode);
    }

    public IoLinkError(final NapiError error) {
        super(error.getName());

        m_errorCode = 0;
        m_additionalCode = 0;
        m_error = error;
    }

    public NapiError getError() {
        return m_error;
    }

    public int getErrorCode() {
        return m_errorCode & 0xFF;
    }

    public int getAdditionalCode() {
        return m_additionalCode & 0xFF;
    }
}
