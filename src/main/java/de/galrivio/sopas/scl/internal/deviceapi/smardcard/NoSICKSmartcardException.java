/*
 * Raised when a card answers with a status its caller does not handle, taken to mean the expected
 * applet is absent.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

public class NoSICKSmartcardException extends SmartcardException {
    public NoSICKSmartcardException(String msg) {
        super(msg);
    }
}
