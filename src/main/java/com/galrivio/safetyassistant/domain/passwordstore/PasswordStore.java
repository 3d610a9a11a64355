/*
 * Keeps a master password and per-device, per-user-level passwords in one
 * EncryptedSharedPreferences file that is opened lazily and then cached. login compares a password
 * against the stored master and sets an in-memory flag. getDevices, getPasswords and
 * changePassword give nothing or NOT_LOGGED_IN until that flag is set, while createPassword,
 * setPassword and the delete methods work without it. Each method that opens the file catches
 * GeneralSecurityException and IOException and logs them, then returns false, an empty result or a
 * failure code where it returns anything.
 */
package com.galrivio.safetyassistant.domain.passwordstore;

import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The passwords of the devices, kept in the encrypted preferences file "passwordStore" behind a
 * master password: "master" holds the master password, "sensor||typeKey||serial||level" the
 * password of one user level of a device (the customer fallback passwords under the fallback
 * entry) and "customer_fallback_password_enabled_state" whether the fallback passwords are used.
 * Device keys take a serial number of digits only, the form the migration plug-in reads.
 * The passwords are handed out only after a login, which lasts while the app runs.
 */
@Singleton
public class PasswordStore {
    private static final Logger LOG = LoggerFactory.getLogger(PasswordStore.class.getSimpleName());
    private static final String FILE_NAME = "passwordStore";
    private static final String KEY_MASTER = "master";
    private static final String KEY_FALLBACK_ENABLED = "customer_fallback_password_enabled_state";
    private static final String PREFIX_DEVICE = "sensor";
    private static final String SEPARATOR = "||";
    /**
     * Captures the type key (word characters and hyphens) and the serial number (digits only,
     * possibly empty), and requires a single-digit level. sensor||AB-1||12345||2 matches with
     * groups AB-1 and 12345, while a serial of 12A or a level of 10 does not.
     */
    private static final Pattern DEVICE_KEY = Pattern.compile("^" + PREFIX_DEVICE + "\\|\\|([\\w-]*)\\|\\|(\\d*)\\|\\|(\\d)$");

    /**
     * Null until the first getPreferences call opens the file.
     */
    private SharedPreferences preferences;
    /**
     * Held only in memory, so each app start begins logged out.
     */
    private boolean loggedIn = false;

    @Inject
    public PasswordStore() {
    }

    /**
     * Key names are encrypted with AES-256-SIV, which is deterministic, so the same name finds the
     * same entry on each lookup. Because preferences stays null after a failure, the next call
     * tries to open the file again.
     */
    private SharedPreferences getPreferences() throws GeneralSecurityException, IOException {
        if (preferences == null) {
            MasterKey masterKey = new MasterKey.Builder(SafetyAssistantApplication.getAppContext())
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            preferences = EncryptedSharedPreferences.create(SafetyAssistantApplication.getAppContext(), FILE_NAME, masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        }
        return preferences;
    }

    private static String key(DeviceEntry device, SopasUserLevel userLevel) {
        // Builds the layout DEVICE_KEY parses, e.g. sensor||AB-1||12345||2.
        return PREFIX_DEVICE + SEPARATOR + device.getTypeKey() + SEPARATOR + device.getSerialNumber() + SEPARATOR + userLevel.getLevel();
    }

    public boolean hasMasterPassword() {
        try {
            // A file that cannot be opened reads as having no master password.
            return getPreferences().contains(KEY_MASTER);
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
            return false;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Logs in when the password equals the master password.
     */
    public boolean login(String password) {
        // Cleared first, so a mismatch or an unreadable file leaves the store logged out. With no
        // master stored, equals compares against null and fails.
        loggedIn = false;
        try {
            loggedIn = password.equals(getPreferences().getString(KEY_MASTER, null));
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
        }
        return loggedIn;
    }

    public void logout() {
        loggedIn = false;
    }

    /**
     * Stores the master password.
     */
    public boolean createPassword(String password) {
        try {
            return getPreferences().edit().putString(KEY_MASTER, password).commit();
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
            return false;
        }
    }

    public PasswordStoreResult changePassword(String oldPassword, String newPassword) {
        if (!loggedIn) {
            return PasswordStoreResult.NOT_LOGGED_IN;
        }
        try {
            SharedPreferences store = getPreferences();
            // The old password is checked even while logged in.
            if (!oldPassword.equals(store.getString(KEY_MASTER, null))) {
                return PasswordStoreResult.OLD_PASSWORD_INCORRECT;
            }
            // A failed commit is reported the same way as an unreadable file.
            return store.edit().putString(KEY_MASTER, newPassword).commit()
                    ? PasswordStoreResult.SUCCESS : PasswordStoreResult.ENCRYPTED_SHARED_PREFERENCES_INACCESSIBLE;
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
            return PasswordStoreResult.ENCRYPTED_SHARED_PREFERENCES_INACCESSIBLE;
        }
    }

    /**
     * Erases all passwords and the master password, and logs out.
     */
    public void factoryReset() {
        // Logged out before clearing, so passwords stop being handed out even when clearing fails.
        loggedIn = false;
        try {
            getPreferences().edit().clear().commit();
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
        }
    }

    /**
     * The devices that have passwords, without the fallback entry; none while logged out.
     */
    public Set<DeviceEntry> getDevices() {
        Set<DeviceEntry> devices = new LinkedHashSet<>();
        if (!loggedIn) {
            return devices;
        }
        try {
            List<String> keys = new ArrayList<>(getPreferences().getAll().keySet());
            // Keys compare as text, so serial 10 sorts before serial 9; the LinkedHashSet keeps
            // this order.
            Collections.sort(keys);
            for (String key : keys) {
                Matcher matcher = DEVICE_KEY.matcher(key);
                if (matcher.matches()) {
                    DeviceEntry device = new DeviceEntry(matcher.group(1), matcher.group(2));
                    // Keys of several levels of one device each produce a DeviceEntry, and entries
                    // whose isFallback is true are left out.
                    if (!device.isFallback()) {
                        devices.add(device);
                    }
                }
            }
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
        }
        return devices;
    }

    /**
     * The stored passwords of a device by user level; none while logged out.
     */
    public Map<SopasUserLevel, String> getPasswords(DeviceEntry device) {
        Map<SopasUserLevel, String> passwords = new EnumMap<>(SopasUserLevel.class);
        if (!loggedIn) {
            return passwords;
        }
        try {
            SharedPreferences store = getPreferences();
            for (SopasUserLevel userLevel : SopasUserLevel.values()) {
                // Only levels with a stored password go into the map; a missing key reads as null
                // and is skipped.
                String password = store.getString(key(device, userLevel), null);
                if (password != null) {
                    passwords.put(userLevel, password);
                }
            }
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
        }
        return passwords;
    }

    public boolean setPassword(DeviceEntry device, SopasUserLevel userLevel, String password) {
        // Fallback entries skip the pattern check. Any other device is refused before anything is
        // written if its type key holds characters other than letters, digits, underscores and
        // hyphens, or its serial holds a non-digit.
        if (!device.isFallback() && !DEVICE_KEY.matcher(key(device, userLevel)).matches()) {
            LOG.warn("Not kept: the serial number " + device.getSerialNumber() + " is not digits only");
            return false;
        }
        try {
            return getPreferences().edit().putString(key(device, userLevel), password).commit();
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
            return false;
        }
    }

    public boolean deletePasswords(DeviceEntry device, Set<SopasUserLevel> userLevels) {
        try {
            // All removals go into one editor and are committed together.
            SharedPreferences.Editor editor = getPreferences().edit();
            for (SopasUserLevel userLevel : userLevels) {
                editor.remove(key(device, userLevel));
            }
            return editor.commit();
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
            return false;
        }
    }

    public boolean deleteDevices(Set<DeviceEntry> devices) {
        boolean deleted = true;
        for (DeviceEntry device : devices) {
            // &= does not short-circuit, so the remaining devices are still deleted after a
            // failure, and the result is false if any commit failed.
            deleted &= deletePasswords(device, EnumSet.allOf(SopasUserLevel.class));
        }
        return deleted;
    }

    public boolean isFallbackEnabled() {
        try {
            // Off when never set or when the file cannot be opened.
            return getPreferences().getBoolean(KEY_FALLBACK_ENABLED, false);
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
            return false;
        }
    }

    public void setFallbackEnabled(boolean enabled) {
        try {
            getPreferences().edit().putBoolean(KEY_FALLBACK_ENABLED, enabled).commit();
        } catch (GeneralSecurityException | IOException ex) {
            LOG.error("Could not open the password store", ex);
        }
    }
}
