/*
 * setUp installs a key-store provider and clears two static fields so each test gets a fresh
 * store, then takes the app's PasswordStore. Some tests fill that store directly before opening a
 * screen. The helpers start activities from the intents screens started, fetch dialogs by tag
 * after idling the main looper, and measure RecyclerViews so their rows can be read. They also
 * call MigrationPlugin through CordovaHost and parse its JSON replies. The order within a test
 * matters: whether the store is created and logged in before the screen opens decides what the
 * screen shows.
 */
package com.galrivio.safetyassistant.presentation.passwordstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.google.android.material.textfield.TextInputLayout;

import de.galrivio.AndroidKeyStoreProvider;
import de.galrivio.CordovaHost;
import de.galrivio.migrationplugin.passwordstore.PasswordstoreAccessor;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * The password-store screens and dialogs, started as the app starts them; what they store is read
 * back through the migration plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordStoreViewTest {
    private static final String MASTER = "master-secret";
    /**
     * The master-password, login and factory-reset dialogs are all looked up under this one tag.
     */
    private static final String DIALOG = "password_dialog_fragment";
    /**
     * Two entries with different names and serial numbers, so the list tests see separate devices.
     */
    private static final DeviceEntry DEVICE = new DeviceEntry("C4P-SA12345", "12345678");
    private static final DeviceEntry OTHER = new DeviceEntry("C2P-SA00001", "87654321");
    private PasswordStore store;

    @Before
    public void setUp() throws Exception {
        // The provider is installed before the app's component opens the password store.
        AndroidKeyStoreProvider.install();
        // the component and the accessor keep the opened store in static fields, which outlive the app of one test
        for (Field field : new Field[]{AppComponent.class.getDeclaredField("instance"),
                PasswordstoreAccessor.class.getDeclaredField("encryptedSharedPreferences")}) {
            field.setAccessible(true);
            // Both fields are static, so they are read and written with a null target. Clearing
            // them means the getInstance call below starts from an empty field.
            field.set(null, null);
        }
        store = AppComponent.getInstance().passwordStore();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // The activity class is resolved from the intent's component name, so screens the test
        // never imports can be built. A missing class surfaces as ClassNotFoundException.
        return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static PasswordStoreView openStore() throws Exception {
        return start(new ErrorIntentFactory().createPasswordStoreIntent(RuntimeEnvironment.getApplication()));
    }

    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T dialog(AppCompatActivity activity, String tag) {
        // Idling first lets a pending fragment transaction add the dialog. The lookup returns null
        // once the dialog has gone, which the tests use to check dismissal.
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static View view(DialogFragment dialog, int id) {
        // requireView throws if the dialog has no view yet.
        return dialog.requireView().findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // An exact 720×1280 measure and layout make the RecyclerView create its visible children,
        // whether or not a layout pass has already run.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler.getChildAt(position);
    }

    private static int rows(Activity activity, int recyclerId) {
        // A missing first row means an empty list, giving 0. Otherwise the count covers the rows
        // that fit into 1280 px.
        return row(activity, recyclerId, 0) == null ? 0 : ((RecyclerView) activity.findViewById(recyclerId)).getChildCount();
    }

    private static void confirmDelete(Activity activity) {
        // Deleting needs a selection already made by a long press. The confirmation's positive
        // button then performs the delete.
        shadowOf(activity).clickMenuItem(R.id.main_menu_document_selection_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the password into the device-password dialog the way the user leaves the field. */
    private static void enterDevicePassword(DialogFragment dialog, String password) {
        View field = view(dialog, R.id.dialog_enter_device_password_etPasswordEdit);
        field.requestFocus();
        ((TextView) field).setText(password);
        // The OK tap runs after the focused field got its text, so validation sees the typed
        // password.
        click(view(dialog, R.id.dialog_enter_device_password_btOk));
    }

    private static PluginResult migration(Activity activity, String action, String passphrase) {
        // The passphrase is placed into the JSON array text as it is, so it must not contain a
        // quote or a backslash.
        return new CordovaHost((AppCompatActivity) activity).call("MigrationPlugin", action, "[\"" + passphrase + "\"]");
    }

    private static JSONObject readBack(Activity activity, String passphrase) throws Exception {
        PluginResult result = migration(activity, "getPasswordStore", passphrase);
        // Status is compared by ordinal, and the plug-in's message is shown if it is not OK.
        assertEquals(result.getMessage(), PluginResult.Status.OK.ordinal(), result.getStatus());
        // An OK reply's message is the store's contents as JSON object text.
        return new JSONObject(result.getMessage());
    }

    @Test
    public void createAndChangeTheMasterPassword() throws Exception {
        PasswordStoreView view = openStore();
        View stripe = view.findViewById(R.id.cloning_base_login_stripe);
        // With no master password yet, the login stripe opens the dialog that creates one.
        click(stripe);
        DialogFragment create = dialog(view, DIALOG);
        ((TextView) view(create, R.id.dialog_enter_password_etNewPasswordEdit)).setText(MASTER);
        click(view(create, R.id.dialog_enter_password_btOk));
        assertTrue(view.isLoggedIn());
        // After logging in, the login stripe is hidden.
        assertEquals(View.GONE, stripe.getVisibility());

        shadowOf(view).clickMenuItem(R.id.cloning_change_password);
        DialogFragment change = dialog(view, DIALOG);
        ((TextView) view(change, R.id.dialog_enter_password_etOldPasswordEdit)).setText("wrong-password");
        ((TextView) view(change, R.id.dialog_enter_password_etNewPasswordEdit)).setText("changed-secret");
        // A wrong old password sets an error on the old-password field and keeps the dialog open.
        click(view(change, R.id.dialog_enter_password_btOk));
        assertEquals(view.getString(R.string.dialog_password_store_login_enter_password_incorrect),
                ((TextInputLayout) view(change, R.id.dialog_enter_password_tilOldPasswordEdit)).getError().toString());
        ((TextView) view(change, R.id.dialog_enter_password_etOldPasswordEdit)).setText(MASTER);
        click(view(change, R.id.dialog_enter_password_btOk));
        // With the correct old password the change completes and the dialog is gone.
        assertNull(dialog(view, DIALOG));

        // The old passphrase now gets the plug-in's "Login failed" reply, which is a quoted JSON
        // string.
        assertEquals("\"Login failed\"", migration(view, "getPasswordStore", MASTER).getMessage());
        // The new passphrase opens the store, which still holds no device passwords.
        assertEquals(0, readBack(view, "changed-secret").getJSONArray("devicePasswords").length());
    }

    @Test
    public void loginRefusesAWrongPasswordThenListsTheDevicesAndOpensOne() throws Exception {
        // The store is created and seeded but not logged in, so the screen opens logged out.
        store.createPassword(MASTER);
        store.setPassword(DEVICE, SopasUserLevel.SERVICE, "service-pw-1");
        PasswordStoreView view = openStore();
        TextView noDevices = view.findViewById(R.id.password_store_tvDevicePasswordNoDevices);
        assertEquals(view.getString(R.string.password_store_not_logged_in), noDevices.getText().toString());

        click(view.findViewById(R.id.cloning_base_login_stripe));
        DialogFragment login = dialog(view, DIALOG);
        ((TextView) view(login, R.id.dialog_login_etPasswordEdit)).setText("wrong-password");
        // A wrong password shows the incorrect-password error and leaves the user logged out.
        click(view(login, R.id.dialog_login_btOk));
        assertEquals(view.getString(R.string.dialog_password_store_login_enter_password_incorrect),
                ((TextInputLayout) view(login, R.id.dialog_login_tilPasswordEdit)).getError().toString());
        assertFalse(view.isLoggedIn());

        ((TextView) view(login, R.id.dialog_login_etPasswordEdit)).setText(MASTER);
        click(view(login, R.id.dialog_login_btOk));
        assertTrue(view.isLoggedIn());
        // After login the no-devices text is hidden, since DEVICE has a stored password.
        assertEquals(View.GONE, noDevices.getVisibility());
        click(row(view, R.id.password_store_rclrDevicePasswords, 0));
        Intent details = shadowOf(view).getNextStartedActivity();
        // Row 0 is DEVICE's row, and the details intent carries that DeviceEntry as a serializable
        // extra, compared by equals.
        assertEquals(DEVICE, details.getSerializableExtra(IntentExtras.INTENT_EXTRA_COMMUNICATION_USECASE_PARAMETERS));
    }

    @Test
    public void listsTheDevicesTheMigrationPluginReads() throws Exception {
        store.createPassword(MASTER);
        store.setPassword(DEVICE, SopasUserLevel.MAINTENANCE, "maintenance-pw");
        // A second entry shares DEVICE's name but has another serial number.
        store.setPassword(new DeviceEntry("C4P-SA12345", "SN12AB34"), SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.login(MASTER);
        PasswordStoreView view = openStore();
        // Two entries were stored, yet both the list and the plug-in report one device.
        assertEquals(1, rows(view, R.id.password_store_rclrDevicePasswords));
        assertEquals(1, new JSONObject(migration(view, "getAvailableData", "").getMessage()).getJSONArray("passwords").length());
    }

    @Test
    public void deviceDetailsAddAndDeleteUserLevelPasswords() throws Exception {
        store.createPassword(MASTER);
        store.setPassword(DEVICE, SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.login(MASTER);
        PasswordStoreView list = openStore();
        click(row(list, R.id.password_store_rclrDevicePasswords, 0));
        // The details screen is built from the intent the row click started.
        AppCompatActivity details = start(shadowOf(list).getNextStartedActivity());
        // The toolbar title is the device name, a space, then its serial number.
        assertEquals("C4P-SA12345 12345678", ((Toolbar) details.findViewById(R.id.app_toolbar)).getTitle().toString());
        assertEquals(1, rows(details, R.id.password_store_device_details_rclrUserLevels));

        click(details.findViewById(R.id.password_store_device_details_fabEnterPassword));
        DialogFragment enter = dialog(details, "devicePasswortDialogFragment");
        AutoCompleteTextView userLevel = (AutoCompleteTextView) view(enter, R.id.dialog_enter_device_password_tvUserLevelSelect);
        // The item listener is called directly with position 2, which selects the service user
        // level. The assertion checks that by its label.
        userLevel.getOnItemClickListener().onItemClick(null, null, 2, 2);
        assertEquals(details.getString(R.string.sopas_user_level_service), userLevel.getText().toString());
        enterDevicePassword(enter, "short");
        // "short" has 5 characters, below the minimum of 8 passed to the error text, so nothing is
        // stored.
        assertEquals(details.getString(R.string.configure_userlevel_dashboard_password_too_short, 8),
                ((TextInputLayout) view(enter, R.id.dialog_enter_device_password_tilPasswordEdit)).getError().toString());
        assertEquals(1, rows(details, R.id.password_store_device_details_rclrUserLevels));
        enterDevicePassword(enter, "service-pw-1");
        // A valid password adds a second user-level row next to the maintenance one.
        assertEquals(2, rows(details, R.id.password_store_device_details_rclrUserLevels));

        JSONArray stored = readBack(details, MASTER).getJSONArray("devicePasswords");
        assertEquals(2, stored.length());
        for (int i = 0; i < stored.length(); i++) {
            JSONObject password = stored.getJSONObject(i);
            assertEquals("12345678", password.getString("serialNumber"));
            // The entry with userId 4 must hold the service password, and the other one the
            // maintenance password.
            assertEquals(password.getInt("userId") == 4 ? "service-pw-1" : "maintenance-pw", password.getString("password"));
        }

        // Row 0 is removed here; the one entry left has userId 4, the service password, so row 0
        // was the maintenance level.
        row(details, R.id.password_store_device_details_rclrUserLevels, 0).performLongClick();
        confirmDelete(details);
        assertEquals(1, rows(details, R.id.password_store_device_details_rclrUserLevels));
        stored = readBack(details, MASTER).getJSONArray("devicePasswords");
        assertEquals(1, stored.length());
        assertEquals(4, stored.getJSONObject(0).getInt("userId"));
    }

    @Test
    public void customerDefaultPasswordAndDeletingSelectedDevices() throws Exception {
        store.createPassword(MASTER);
        store.setPassword(DEVICE, SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.setPassword(OTHER, SopasUserLevel.SERVICE, "other-service-pw");
        store.login(MASTER);
        PasswordStoreView view = openStore();
        View fallback = view.findViewById(R.id.password_store_defaultPassword);
        // The default-password row stays hidden until its switch is turned on.
        assertEquals(View.GONE, fallback.getVisibility());
        click(view.findViewById(R.id.password_store_switchUseDefaultPassword));
        assertEquals(View.VISIBLE, fallback.getVisibility());

        click(fallback);
        // Tapping the default-password row opens the same details screen used for devices.
        AppCompatActivity details = start(shadowOf(view).getNextStartedActivity());
        click(details.findViewById(R.id.password_store_device_details_fabEnterPassword));
        // The fallback password is entered without choosing a user level first.
        enterDevicePassword(dialog(details, "devicePasswortDialogFragment"), "fallback-pw-1");
        JSONObject fallbackPasswords = readBack(details, MASTER).getJSONObject("fallbackPasswords");
        assertTrue(fallbackPasswords.getBoolean("customer_fallback_password_enabled_state"));
        // The plug-in reports the fallback password as enabled and stored under the key "2".
        assertEquals("fallback-pw-1", fallbackPasswords.getString("2"));

        row(view, R.id.password_store_rclrDevicePasswords, 0).performLongClick();
        // After the long press starts selection, a tap adds row 1, so both devices are selected.
        click(row(view, R.id.password_store_rclrDevicePasswords, 1));
        confirmDelete(view);
        assertEquals(view.getString(R.string.password_store_no_devices),
                ((TextView) view.findViewById(R.id.password_store_tvDevicePasswordNoDevices)).getText().toString());
        // Deleting both devices leaves the no-devices text, and the plug-in reports no device
        // passwords.
        assertEquals(0, readBack(view, MASTER).getJSONArray("devicePasswords").length());
    }

    @Test
    public void forgottenPasswordLeadsToTheFactoryReset() throws Exception {
        store.createPassword(MASTER);
        store.setPassword(DEVICE, SopasUserLevel.MAINTENANCE, "maintenance-pw");
        PasswordStoreView view = openStore();
        click(view.findViewById(R.id.cloning_base_login_stripe));
        // The forgotten-password button replaces the login dialog with the factory-reset dialog
        // under the same tag.
        click(view(dialog(view, DIALOG), R.id.dialog_login_btForgotPassword));

        DialogFragment reset = dialog(view, DIALOG);
        View ok = view(reset, R.id.dialog_password_store_factory_reset_btOk);
        // OK stays disabled until the confirmation box is checked.
        assertFalse(ok.isEnabled());
        click(view(reset, R.id.dialog_password_store_factory_reset_cbConfirm));
        assertTrue(ok.isEnabled());
        click(ok);

        // After the reset, the old master password no longer logs in and the plug-in lists no
        // passwords.
        assertEquals("\"Login failed\"", migration(view, "getPasswordStore", MASTER).getMessage());
        assertEquals(0, new JSONObject(migration(view, "getAvailableData", "").getMessage()).getJSONArray("passwords").length());
        click(view.findViewById(R.id.cloning_base_login_stripe));
        // With the store reset, the login stripe again opens the dialog that creates a master
        // password.
        assertTrue(dialog(view, DIALOG) instanceof com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment.MasterPasswordDialogFragment);
    }
}
