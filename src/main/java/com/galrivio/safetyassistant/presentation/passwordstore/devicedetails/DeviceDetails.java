/*
 * Holds one device's name, fixed at construction, the user level the dialog opens on, and one
 * password per user level. DeviceDetailsPresenterImpl fills it from the password store before
 * showing the dialog.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * A device as the password dialog edits it: its name, the user level being edited and the stored
 * passwords.
 */
public class DeviceDetails {
    private final String deviceName;
    /**
     * EnumMap holds one password per level and iterates in the enum's declaration order.
     * getPassword returns null for a level without an entry, and setPassword replaces an existing
     * one.
     */
    private final Map<SopasUserLevel, String> passwords = new EnumMap<>(SopasUserLevel.class);
    private SopasUserLevel currentUserLevel;

    public DeviceDetails(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public SopasUserLevel getCurrentUserLevel() {
        return currentUserLevel;
    }

    public void setCurrentUserLevel(SopasUserLevel currentUserLevel) {
        this.currentUserLevel = currentUserLevel;
    }

    public String getPassword(SopasUserLevel userLevel) {
        return passwords.get(userLevel);
    }

    public void setPassword(SopasUserLevel userLevel, String password) {
        passwords.put(userLevel, password);
    }
}
