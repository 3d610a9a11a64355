/*
 * A message-only subtype of M24SRErrorStatusException, so handlers catching that base also catch
 * it.
 */
package de.galrivio.nfcplugin.exceptions;

public class ContentTooLongException extends M24SRErrorStatusException {
    public ContentTooLongException(String message) {
        super(message);
    }
}
