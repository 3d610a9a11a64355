package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

/**
 * Checked exception to signal an error on the smart card reader
 * 
 */
public class SmartcardException extends Exception
{

    /**
     * Instantiates a new smartcard exception.
     * 
     * @param message
     *            the message
     */
    public SmartcardException(String message)
    {
        super(message);
    }

    /**
     * Instantiates a new smartcard exception.
     * 
     * @param cause
     *            the cause
     */
    public SmartcardException(Throwable cause)
    {
        // Keeps the cause, so the original exception and its message stay reachable through
        // getCause.
        super(cause);
    }

}
