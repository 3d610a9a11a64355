/*
 * Marks a card answer that demands PIN verification first; it is raised when the card replies with
 * status 0x6301.
 */
package de.galrivio.sopas.scl.internal.deviceapi.smardcard;

public class NeedPINVerificationException extends SmartcardException {
    public NeedPINVerificationException(String message) {
        super(message);
    }
}
