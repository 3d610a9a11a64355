/*
 * Checked exception that holds only a message passed to Exception.
 */
package de.galrivio.encryptionplugin.exceptions;

public class EssentialCryptoResourceMissing extends Exception {
    public EssentialCryptoResourceMissing(String msg) {
        super(msg);
    }
}
