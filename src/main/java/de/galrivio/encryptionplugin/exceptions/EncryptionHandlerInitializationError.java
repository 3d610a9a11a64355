/*
 * Checked exception carrying only a message; it extends Exception, not Error.
 */
package de.galrivio.encryptionplugin.exceptions;

public class EncryptionHandlerInitializationError extends Exception {
    public EncryptionHandlerInitializationError(String msg) {
        super(msg);
    }
}
