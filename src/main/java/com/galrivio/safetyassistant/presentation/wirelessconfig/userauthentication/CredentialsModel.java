/*
 * Builds, for one device, a map from every SOPAS user level to what the password store holds for
 * it. It also carries the device's name, its serial number and the level selected in the login
 * dialog. The static create reads the store once and, for each level, chooses among the device's
 * own password, the customer fallback and the factory default. The constructor takes an already
 * built map. Only the selected level can change after construction.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The device a SOPAS login is for and, per user level, what the password store offers for it.
 */
public class CredentialsModel {
    /**
     * Stored as passed, not copied, and getPasswordStoreMap returns this same map, so changes made
     * through it change the model.
     */
    private final HashMap<SopasUserLevel, PasswordStoreEntry> passwordStoreMap;
    private final String deviceName;
    private final String serialNumber;
    /**
     * The only mutable field, which create starts at MAINTENANCE.
     */
    private SopasUserLevel selectedUserLevel;

    public CredentialsModel(HashMap<SopasUserLevel, PasswordStoreEntry> passwordStoreMap, String deviceName, String serialNumber, SopasUserLevel selectedUserLevel) {
        this.passwordStoreMap = passwordStoreMap;
        this.deviceName = deviceName;
        this.serialNumber = serialNumber;
        this.selectedUserLevel = selectedUserLevel;
    }

    /**
     * Per user level: the device's stored password, else the customer default password when it is
     * enabled, else the factory default password of the level (R.array.sopas_user_level_factory_passwords,
     * empty when none is known).
     */
    public static CredentialsModel create(PasswordStore passwordStore, DeviceDescriptor device) {
        DeviceEntry entry = device.getDeviceEntry();
        Map<SopasUserLevel, String> passwords = passwordStore.getPasswords(entry);
        // When fallback is disabled, the empty map makes the fallback branch below never match.
        Map<SopasUserLevel, String> fallbackPasswords = passwordStore.isFallbackEnabled()
                ? passwordStore.getPasswords(DeviceEntry.fallbackEntry()) : Collections.emptyMap();
        // Decided once for all levels. A device known to the store gives PASSWORD_MISSING for each
        // level it lacks, and an unknown device gives NO_REFERENCE_DEVICE.
        PasswordStoreEntry.PasswordStoreState missing = passwordStore.getDevices().contains(entry)
                ? PasswordStoreEntry.PasswordStoreState.PASSWORD_MISSING : PasswordStoreEntry.PasswordStoreState.NO_REFERENCE_DEVICE;
        // Indexed by user level ordinal, so the array needs one entry per SopasUserLevel constant
        // in declaration order. A shorter array throws ArrayIndexOutOfBoundsException.
        String[] factoryPasswords = SafetyAssistantApplication.getAppContext().getResources().getStringArray(R.array.sopas_user_level_factory_passwords);

        HashMap<SopasUserLevel, PasswordStoreEntry> map = new HashMap<>();
        // Example: take a known device with only a stored MAINTENANCE password and fallback
        // disabled. MAINTENANCE maps to PASSWORD_PRESENT with that password, and every other level
        // maps to PASSWORD_MISSING with its factory password.
        for (SopasUserLevel userLevel : SopasUserLevel.values()) {
            // containsKey is used rather than a null check, so a level stored with a null password
            // still counts as present.
            if (passwords.containsKey(userLevel)) {
                map.put(userLevel, new PasswordStoreEntry(PasswordStoreEntry.PasswordStoreState.PASSWORD_PRESENT, passwords.get(userLevel)));
            } else if (fallbackPasswords.containsKey(userLevel)) {
                map.put(userLevel, new PasswordStoreEntry(PasswordStoreEntry.PasswordStoreState.CUSTOMER_FALLBACK_PASSWORD_PRESENT, fallbackPasswords.get(userLevel)));
            } else {
                map.put(userLevel, new PasswordStoreEntry(missing, factoryPasswords[userLevel.ordinal()]));
            }
        }
        return new CredentialsModel(map, device.getName(), device.getSerialNumber(), SopasUserLevel.MAINTENANCE);
    }

    /**
     * All user levels a login may use; those without an entry in the map are shown disabled.
     */
    public Set<SopasUserLevel> getAvailableUserLevels() {
        // Returns a new EnumSet of all constants on each call, independent of the map's contents.
        return EnumSet.allOf(SopasUserLevel.class);
    }

    public HashMap<SopasUserLevel, PasswordStoreEntry> getPasswordStoreMap() {
        return passwordStoreMap;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public SopasUserLevel getSelectedUserLevel() {
        return selectedUserLevel;
    }

    public void setSelectedUserLevel(SopasUserLevel selectedUserLevel) {
        this.selectedUserLevel = selectedUserLevel;
    }
}
