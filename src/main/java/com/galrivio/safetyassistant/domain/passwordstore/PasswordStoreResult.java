package com.galrivio.safetyassistant.domain.passwordstore;

/**
 * Outcome of a change of the master password.
 */
public enum PasswordStoreResult {
    SUCCESS,
    NOT_LOGGED_IN,
    OLD_PASSWORD_INCORRECT,
    ENCRYPTED_SHARED_PREFERENCES_INACCESSIBLE
}
