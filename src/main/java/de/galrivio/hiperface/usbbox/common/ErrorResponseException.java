package de.galrivio.hiperface.usbbox.common;

/**
 * Notifies embedded errors, represents erros with a status code > 0.
 */
public class ErrorResponseException extends Exception {
    /**
     * Not checked for null here, so this getter returns whatever the creator passed.
     */
    private final ErrorCode m_errorCode;
    
    /**
     * @param message the message
     * @param errorCode the Error Code
     */
    public ErrorResponseException(String message, ErrorCode errorCode) {
        // The message is for logging. Callers branch on the ErrorCode, not on the text.
        super(message);
        
        m_errorCode = errorCode;
    }
    
    public ErrorCode getNapiErrorCode() {
        return m_errorCode;
    }
}
