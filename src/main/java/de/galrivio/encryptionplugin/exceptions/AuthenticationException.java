/*
 * Checked exception for a failed authentication that also carries a numeric code and whether the
 * user cancelled it.
 */
package de.galrivio.encryptionplugin.exceptions;

public class AuthenticationException extends Exception {

    private int code;
    private boolean userCancelled;
    public AuthenticationException(String msg) {
        super(msg);
        userCancelled = false;
        // With this constructor, getCode returns -1 and getUserCancelled returns false.
        code = -1;
    }

    public AuthenticationException(String msg, int code, boolean userCancelled) {
        super(msg);
        this.code = code;
        this.userCancelled = userCancelled;
    }

    public int getCode() {
        return code;
    }

    public boolean getUserCancelled() {
        return userCancelled;
    }
}
