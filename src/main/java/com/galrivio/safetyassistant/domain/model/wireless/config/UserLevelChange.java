package com.galrivio.safetyassistant.domain.model.wireless.config;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

import java.io.Serializable;

/**
 * A change of one user level of a device: whether the level stays active, and its new password
 * (null for a level that is deactivated).
 */
public class UserLevelChange implements Serializable {
    private final SopasUserLevel userLevel;
    private final boolean active;
    private final String password;

    public UserLevelChange(SopasUserLevel userLevel, boolean active, String password) {
        this.userLevel = userLevel;
        this.active = active;
        this.password = password;
    }

    public SopasUserLevel getUserLevel() {
        return userLevel;
    }

    public boolean isActive() {
        return active;
    }

    public String getPassword() {
        return password;
    }
}
