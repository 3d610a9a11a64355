/*
 * Runs MigrationPlugin under Robolectric through a CordovaHost and checks each action against data
 * laid down as an older app stored it: scans saved through ScanRepository, configuration documents
 * in a Couchbase Lite database, and an EncryptedSharedPreferences password store. setUp creates a
 * fresh host, installs the keystore provider and clears the accessor's cached store before each
 * test. The ok and error helpers assert the result status and hand back the message, so each test
 * only inspects content.
 */
package de.galrivio.migrationplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.MutableDocument;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;

import de.galrivio.AndroidKeyStoreProvider;
import de.galrivio.CordovaHost;
import de.galrivio.migrationplugin.passwordstore.PasswordstoreAccessor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MigrationPluginTest {
    /**
     * Name of the Couchbase Lite database that the save helper writes configuration documents into
     * and the plugin reads them from.
     */
    private static final String CLONING = "com_galrivio_dete4nfc_cloning";
    /**
     * Tests save scans through this repository and use the id it returns as the argument of the
     * scan actions.
     */
    private final ScanRepository scans = AppComponent.getInstance().scanRepository();
    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost();
        // Registered before storePasswords builds a MasterKey or the plugin opens the encrypted
        // store.
        AndroidKeyStoreProvider.install();
        // the accessor keeps the opened store in a static field, which outlives the app of one test
        Field store = PasswordstoreAccessor.class.getDeclaredField("encryptedSharedPreferences");
        store.setAccessible(true);
        // The target is null because the field is static; clearing it makes the plugin open the
        // store that belongs to this test's app.
        store.set(null, null);
    }

    /** Writes the encrypted password store with a master passphrase, a device and a fallback password. */
    private void storePasswords() throws Exception {
        // Key names join type key, serial number and user id with "||". passwordStoreAfterLogin
        // reads "sensor||C4P-SA12345||12345678||1" back as typeKey, serialNumber, userId 1 and
        // password "pw1", and the fallback entry back under its user id "2".
        MasterKey key = new MasterKey.Builder(host.activity).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        EncryptedSharedPreferences.create(host.activity, "passwordStore", key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM).edit()
                .putString("master", "secret")
                .putString("sensor||C4P-SA12345||12345678||1", "pw1")
                .putString("sensor||CustomerFallBackTypekey||CustomerFallbackSerialNumber||2", "fb2")
                .putBoolean("customer_fallback_password_enabled_state", true)
                .commit();
    }

    /** Saves a document as an older app version did: in the database's default directory. */
    private static void save(String database, MutableDocument document) throws Exception {
        // Opened with a default configuration, so the file lands in the database's default
        // directory, from where the plugin moves it into the cache directory.
        Database db = new Database(database, new DatabaseConfiguration());
        db.save(document);
        db.close();
    }

    private JSONObject ok(String action, String args) throws Exception {
        PluginResult result = host.call("MigrationPlugin", action, args);
        // The message doubles as the assertion text, so a failed action shows its error; on OK the
        // message is parsed as a JSON object.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        return new JSONObject(result.getMessage());
    }

    private String error(String action, String args) {
        PluginResult result = host.call("MigrationPlugin", action, args);
        // The raw message is returned because some errors are a JSON string, such as "Login
        // failed" with its quotes, and others a JSON object.
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        return result.getMessage();
    }

    @Test
    public void scansStoredByTheAppAndConfigurationsAreAvailable() throws Exception {
        String door = scans.save(new ScanDocument(null, "Door", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList()));
        scans.save(new ScanDocument(null, "Gate", 2000, "todo", Collections.emptyList()));
        save(CLONING, new MutableDocument("old").setString("name", "A").setString("safetyChecksum", "1F").setLong("createdAt", 1000));
        save(CLONING, new MutableDocument("new").setString("name", "B").setString("safetyChecksum", "2E").setLong("createdAt", 2000));

        JSONObject data = ok("getAvailableData", "[]");
        assertEquals(1, data.getJSONArray("reports").length());
        assertEquals(door, data.getJSONArray("reports").getString(0));
        // Configurations are listed by createdAt, newest first: "new" with 2000 comes before "old"
        // with 1000.
        assertEquals("[\"new\",\"old\"]", data.getJSONArray("configurations").toString());
        // the database was moved from the files directory into the cache directory
        assertTrue(new File(host.activity.getCacheDir(), "com_galrivio_dete4nfc.cblite2/db.sqlite3").exists());
    }

    @Test
    public void withoutOldDataEveryActionAnswers() throws Exception {
        JSONObject data = ok("getAvailableData", "[]");
        assertEquals(0, data.getJSONArray("reports").length());
        assertEquals(0, data.getJSONArray("configurations").length());
        assertEquals(0, data.getJSONArray("passwords").length());
        // With no database and no store, both reads fail with "Document is null", while both
        // deletes still report success.
        assertTrue(error("getScanReport", "[\"scan1\"]").contains("Document is null"));
        assertTrue(error("getConfiguration", "[\"c1\"]").contains("Document is null"));
        assertTrue(ok("deleteScanReport", "[\"scan1\"]").getBoolean("success"));
        assertTrue(ok("deleteConfiguration", "[\"c1\"]").getBoolean("success"));
    }

    @Test
    public void scanReportInlinesImagesAndDeleteRemovesThem() throws Exception {
        // The uppercase ".JPG" still maps to image/jpeg, and "/gone.png" does not exist, so only
        // one image comes back; bytes 1, 2, 3 encode to "AQID".
        File photo = new File(host.activity.getFilesDir(), "photo.JPG");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        String id = scans.save(new ScanDocument(null, "Door", 1000, ScanDocument.REQUEST_TODO_STATE_DONE,
                Arrays.asList(photo.getAbsolutePath(), "/gone.png")));
        String args = "[\"" + id + "\"]";

        JSONObject scan = ok("getScanReport", args);
        assertEquals("Door", scan.getString("name"));
        assertEquals(1, scan.getJSONArray("imageList").length());
        assertEquals("data:image/jpeg;base64,AQID", scan.getJSONArray("imageList").getString(0));

        assertTrue(ok("deleteScanReport", args).getBoolean("success"));
        // Deleting the report also deletes its image file, and a later read no longer finds the
        // document.
        assertFalse(photo.exists());
        assertTrue(error("getScanReport", args).contains("Document is null"));
    }

    @Test
    public void versionTwoDictionariesAreFlattened() throws Exception {
        // A document with couchbaseVersion 2 carries dictionaries; the plugin returns them as
        // plain JSON objects, and an empty map as an empty object.
        save(CLONING, new MutableDocument("c1").setString("name", "A").setInt("couchbaseVersion", 2)
                .setValue("sopasData", Collections.singletonMap("Mode", 4)).setValue("uiContent", Collections.emptyMap()));

        JSONObject configuration = ok("getConfiguration", "[\"c1\"]");
        assertEquals(4, configuration.getJSONObject("sopasData").getInt("Mode"));
        assertEquals(0, configuration.getJSONObject("uiContent").length());

        assertTrue(ok("deleteConfiguration", "[\"c1\"]").getBoolean("success"));
        assertEquals(0, ok("getAvailableData", "[]").getJSONArray("configurations").length());
    }

    @Test
    public void passwordStoreAfterLogin() throws Exception {
        storePasswords();
        // The count is available without a passphrase; the passphrase is only needed to read the
        // entries themselves.
        assertEquals(2, ok("getAvailableData", "[]").getJSONArray("passwords").length());

        JSONObject store = ok("getPasswordStore", "[\"secret\"]");
        JSONObject device = store.getJSONArray("devicePasswords").getJSONObject(0);
        assertEquals("C4P-SA12345", device.getString("typeKey"));
        assertEquals("12345678", device.getString("serialNumber"));
        assertEquals(1, device.getInt("userId"));
        assertEquals("pw1", device.getString("password"));
        // Only the typed entry becomes a device password; the fallback entry goes into
        // fallbackPasswords keyed by its user id, next to the enabled flag.
        assertEquals(1, store.getJSONArray("devicePasswords").length());
        assertEquals("fb2", store.getJSONObject("fallbackPasswords").getString("2"));
        assertTrue(store.getJSONObject("fallbackPasswords").getBoolean("customer_fallback_password_enabled_state"));

        // After deletion the same passphrase still gets an OK answer, but with no device
        // passwords, and getAvailableData lists none.
        assertEquals(PluginResult.Status.OK.ordinal(), host.call("MigrationPlugin", "deletePasswordStore", "[\"secret\"]").getStatus());
        assertEquals(0, ok("getAvailableData", "[]").getJSONArray("passwords").length());
        assertEquals(0, ok("getPasswordStore", "[\"secret\"]").getJSONArray("devicePasswords").length());
    }

    @Test
    public void wrongPassphraseOrNoStoreFailsLogin() throws Exception {
        // With no store at all, login fails just as with a wrong passphrase; a failed delete
        // leaves both entries in place.
        assertEquals("\"Login failed\"", error("getPasswordStore", "[\"secret\"]"));
        storePasswords();
        assertEquals("\"Login failed\"", error("getPasswordStore", "[\"wrong\"]"));
        assertEquals("\"Login failed\"", error("deletePasswordStore", "[\"wrong\"]"));
        assertEquals(2, ok("getAvailableData", "[]").getJSONArray("passwords").length());
    }

    @Test
    public void testModeAndUnknownAction() throws Exception {
        assertEquals("Testmodus: aktiv", ok("setTestMode", "[true]").getString("message"));
        // The migrate action answers with an error object naming MigrationNotImplementedException.
        assertEquals("MigrationNotImplementedException", new JSONObject(error("migrate", "[]")).getString("exception"));
    }
}
