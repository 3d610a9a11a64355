/*
 * Checked exception carrying only a message, with nothing added to Exception.
 */
package de.galrivio.encryptionplugin.exceptions;

public class DeviceCredentialAuthenticationNotSupportedException extends Exception {

    public DeviceCredentialAuthenticationNotSupportedException(String msg) {
        super(msg);
    }
}
