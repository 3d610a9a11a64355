package com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.model.PasswordSource;

import java.io.Serializable;

/**
 * The SOPAS login chosen in the login dialog: user level, password, where the password comes from
 * and whether to keep it in the password store.
 */
public class LoginRequest implements Serializable {
    private final PasswordSource passwordSource;
    private final SopasUserLevel userLevel;
    private final String password;
    private final boolean storePassword;

    public LoginRequest(PasswordSource passwordSource, SopasUserLevel userLevel, String password, boolean storePassword) {
        this.passwordSource = passwordSource;
        this.userLevel = userLevel;
        this.password = password;
        this.storePassword = storePassword;
    }

    public PasswordSource getPasswordSource() {
        return passwordSource;
    }

    public SopasUserLevel getUserLevel() {
        return userLevel;
    }

    public String getPassword() {
        return password;
    }

    public boolean isStorePassword() {
        return storePassword;
    }
}
