/*
 * Pairs a user level with its password and checks a candidate password's length against fixed
 * bounds, reporting which bound it breaks.
 */
package com.galrivio.safetyassistant.domain.passwordstore.model;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

/**
 * The password of one user level of a device.
 */
public class DevicePassword {
    public static final int MIN_LENGTH = 8;
    public static final int MAX_LENGTH = 64;

    private final SopasUserLevel userLevel;
    private final String password;

    public DevicePassword(SopasUserLevel userLevel, String password) {
        this.userLevel = userLevel;
        this.password = password;
    }

    public SopasUserLevel getUserLevel() {
        return userLevel;
    }

    public String getPassword() {
        return password;
    }

    /**
     * A password is valid with 8 to 64 characters; null counts as empty.
     */
    public static PasswordValidationResult validate(String password) {
        // The short check comes first so that a null never reaches length(); a 7-character
        // password gives TOO_SHORT, while an 8-character one passes this test.
        if (password == null || password.length() < MIN_LENGTH) {
            return PasswordValidationResult.TOO_SHORT;
        }
        // Length counts UTF-16 chars, so 65 chars give TOO_LONG and 64 are still VALID.
        if (password.length() > MAX_LENGTH) {
            return PasswordValidationResult.TOO_LONG;
        }
        return PasswordValidationResult.VALID;
    }

    public enum PasswordValidationResult {
        VALID, TOO_SHORT, TOO_LONG
    }
}
