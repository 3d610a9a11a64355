/*
 * A subtype of NdefException created through its no-argument constructor, so it has no message and
 * getErrorCode returns null.
 */
package de.galrivio.nfcplugin.exceptions;

public class NdefEmptyException extends NdefException {
}
