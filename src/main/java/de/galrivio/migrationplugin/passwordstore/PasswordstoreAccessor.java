/*
 * Reads, lists and deletes sensor and fallback passwords kept in an encrypted Android
 * SharedPreferences file whose master key lives in the Keystore. setContext must be called before
 * any other method, because the first access opens the file with that context and caches it in a
 * static field shared by every instance. login compares a candidate with the stored master entry
 * and sets a flag; getPasswordStore returns password values only while that flag is true, whereas
 * getAvailableDevices and deletePasswordStore work on key names without checking it. Entries are
 * recognised only by matching their key names against two regular expressions.
 */
package de.galrivio.migrationplugin.passwordstore;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordstoreAccessor {
    private static final String TAG = "PwStoreAccessor";
    private static final String PREFIX_MASTER_PASSWORD = "master";
    private static final String PREFIX_SENSOR_PASSWORDS = "sensor";
    public static final String CUSTOMER_FALLBACK_TYPEKEY = "CustomerFallBackTypekey";
    public static final String CUSTOMER_FALLBACK_SERIAL_NUMBER = "CustomerFallbackSerialNumber";
    private static final String CUSTOMER_FALLBACK_ENABLED_STATE = "customer_fallback_password_enabled_state";
    private static final String MASTER_KEY_ALIAS = "_androidx_security_master_key_";
    private static final String FILE_NAME = "passwordStore";
    /**
     * Matches device keys of the form sensor||typeKey||serial||digit; for "sensor||AB-1||4711||2"
     * the groups are "AB-1", "4711" and "2". Type key and serial may be empty, and the user id is
     * exactly one digit, 0 to 9.
     */
    private static final String SHARED_PREFERENCE_KEY_REGEX_PATTERN = "^" + PREFIX_SENSOR_PASSWORDS + "\\|\\|([\\w-]*)\\|\\|(\\d*)\\|\\|(\\d)";
    /**
     * Matches fallback keys that carry the two fallback constants in the type and serial
     * positions, capturing only the trailing single-digit user id. Because the serial constant
     * contains no digits, these keys never match the device pattern.
     */
    private static final String SHARED_PREFERENCE_FALLBACK_KEY_REGEX_PATTERN = "^" + PREFIX_SENSOR_PASSWORDS + "\\|\\|" + CUSTOMER_FALLBACK_TYPEKEY + "\\|\\|" + CUSTOMER_FALLBACK_SERIAL_NUMBER + "\\|\\|(\\d)";
    private static final Pattern sharedPreferenceKeyPattern = Pattern.compile(SHARED_PREFERENCE_KEY_REGEX_PATTERN);
    private static final Pattern sharedPreferenceFallbackKeyPattern = Pattern.compile(SHARED_PREFERENCE_FALLBACK_KEY_REGEX_PATTERN);
    /**
     * Shared by all instances and bound to the context of whichever instance opened it first; if
     * opening fails it stays null and the next call tries again.
     */
    private static SharedPreferences encryptedSharedPreferences;
    protected Context context;
    protected boolean isLoggedIn = false;

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * The flag is reset first, so a wrong password or an error opening the store leaves the
     * instance logged out. A missing master entry yields null, which never equals the candidate;
     * the candidate itself must not be null.
     */
    public boolean login(String password) {
        this.isLoggedIn = false;
        try {
            String storedPw = getEncryptedSharedPreferences().getString(PREFIX_MASTER_PASSWORD, null);
            this.isLoggedIn = password.equals(storedPw);
            Log.d(TAG, "Password store login " + (this.isLoggedIn ? "success" : "fail"));
        }
        catch (GeneralSecurityException | IOException ex) {
            Log.e(TAG, "Could not open encrypted shared preferences -> no login possible", ex);
        }

        return this.isLoggedIn;
    }

    private SharedPreferences getEncryptedSharedPreferences() throws GeneralSecurityException, IOException {
        // Created once: key names are encrypted with AES256-SIV, which is deterministic so lookups
        // by name still work, and values with AES256-GCM.
        if (null == encryptedSharedPreferences) {
            encryptedSharedPreferences = EncryptedSharedPreferences.create(
                    this.context,
                    FILE_NAME,
                    getMasterKey(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        }

        return encryptedSharedPreferences;
    }

    private MasterKey getMasterKey() throws GeneralSecurityException, IOException {
        // The spec is rebuilt on each call, but this only runs while the cached preferences are
        // still null; it asks for a 256-bit encrypt/decrypt key in GCM mode without padding.
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder(
                MASTER_KEY_ALIAS,
                KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT
        )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build();

        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyGenParameterSpec(keyGenParameterSpec)
                .build();

        return masterKey;
    }

    /**
     * Returns key names only, never values; the master entry and the enabled flag match neither
     * pattern and are left out. If the store cannot be opened the array is empty.
     */
    public JSONArray getAvailableDevices() {
        JSONArray devices = new JSONArray();
        try {
            for(String key : this.getEncryptedSharedPreferences().getAll().keySet()) {
                Matcher deviceMatcher = sharedPreferenceKeyPattern.matcher(key);
                Matcher fallbackMatcher = sharedPreferenceFallbackKeyPattern.matcher(key);
                if (deviceMatcher.matches() || fallbackMatcher.matches()) {
                    devices.put(key);
                }
            }
        }
        catch (GeneralSecurityException | IOException ex) {
            Log.e(TAG, "Could not fetch shared preferences", ex);
        }

        return devices;
    }

    /**
     * When not logged in, both parts come back empty instead of failing.
     */
    public JSONObject getPasswordStore() {
        JSONObject passwordStore = new JSONObject();
        try {
            passwordStore.put("devicePasswords", this.getDevicePasswords());
            passwordStore.put("fallbackPasswords", this.getFallBackPasswords());
        }
        catch (JSONException ex) {
            Log.e(TAG, "Could not fetch shared preferences", ex);
        }

        return passwordStore;
    }

    private JSONArray getDevicePasswords() {
        JSONArray devicePasswords = new JSONArray();
        if (!isLoggedIn) {
            return devicePasswords;
        }

        try {
            SharedPreferences pwStore = this.getEncryptedSharedPreferences();
            for(String key : pwStore.getAll().keySet()) {
                Matcher deviceMatcher = sharedPreferenceKeyPattern.matcher(key);
                if (deviceMatcher.matches()) {
                    String typeKey = deviceMatcher.group(1);
                    String serialNumber = deviceMatcher.group(2);
                    // Group 3 is a single digit, so parsing cannot fail or overflow.
                    int userId = Integer.parseInt(deviceMatcher.group(3));
                    String password = pwStore.getString(key, "");

                    // Device-pattern keys whose type key equals the fallback type key are skipped.
                    if (null == typeKey || typeKey.equals(CUSTOMER_FALLBACK_TYPEKEY) || null == serialNumber) {
                        continue;
                    }

                    try {
                        JSONObject devicePassword = new JSONObject();
                        devicePassword.put("typeKey", typeKey);
                        devicePassword.put("serialNumber", serialNumber);
                        devicePassword.put("userId", userId);
                        devicePassword.put("password", password);
                        devicePasswords.put(devicePassword);
                    }
                    catch (JSONException ex) {
                        Log.e(TAG, "Could not create device json", ex);
                    }
                }

            }
        }
        catch (GeneralSecurityException | IOException ex) {
            Log.e(TAG, "Could not fetch shared preferences", ex);
        }

        return devicePasswords;
    }

    private JSONObject getFallBackPasswords() {
        JSONObject fallbackPasswords = new JSONObject();
        if (!isLoggedIn) {
            return fallbackPasswords;
        }

        try {
            SharedPreferences pwStore = this.getEncryptedSharedPreferences();

            // Defaults to false when never stored, and is written next to the per-user entries
            // under its own key name.
            boolean fallbackPasswordEnabledState = pwStore.getBoolean(CUSTOMER_FALLBACK_ENABLED_STATE, false);
            try {
                fallbackPasswords.put(CUSTOMER_FALLBACK_ENABLED_STATE, fallbackPasswordEnabledState);
            }
            catch (JSONException ex) {
                Log.e(TAG, "Could not create fallback state", ex);
            }

            for(String key : pwStore.getAll().keySet()) {
                Matcher fallbackMatcher = sharedPreferenceFallbackKeyPattern.matcher(key);
                if (fallbackMatcher.matches()) {
                    // A key ending in ||3 yields the entry "3": password; these digit names cannot
                    // collide with the enabled-state key.
                    String userId = fallbackMatcher.group(1);
                    String password = pwStore.getString(key, "");
                    try {
                        fallbackPasswords.put(userId, password);
                    }
                    catch (JSONException ex) {
                        Log.e(TAG, "Could not create fallback password entry", ex);
                    }
                }
            }
        }
        catch (GeneralSecurityException | IOException ex) {
            Log.e(TAG, "Could not fetch shared preferences", ex);
        }

        return fallbackPasswords;
    }

    /**
     * Collects every device and fallback removal in one editor and applies it asynchronously; the
     * master password and the enabled flag stay in place. The returned array is never filled, so
     * callers receive it empty.
     */
    public JSONArray deletePasswordStore() {
        JSONArray deletedPasswordStoreEntries = new JSONArray();
        try {
            SharedPreferences pwStore = this.getEncryptedSharedPreferences();
            SharedPreferences.Editor editor = pwStore.edit();
            for(String key : pwStore.getAll().keySet()) {
                Matcher deviceMatcher = sharedPreferenceKeyPattern.matcher(key);
                Matcher fallbackMatcher = sharedPreferenceFallbackKeyPattern.matcher(key);
                if (deviceMatcher.matches() || fallbackMatcher.matches()) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
        catch (GeneralSecurityException | IOException ex) {
            Log.e(TAG, "Could not fetch shared preferences", ex);
        }
        return deletedPasswordStoreEntries;
    }
}
