/*
 * Drives the wireless configuration screens end to end under Robolectric. setUp builds an NFC tag
 * whose NDEF records, plus a dataset written at address 1000, describe a device with type key
 * SG-TYPE-A. Each test starts activities from the app's own intents, follows the intents they
 * start with next and start, and hands activity results back by hand with receiveResult, because
 * every activity is built on its own. Rx I/O runs on the calling thread, and main-looper work runs
 * only when idle() drains it, so the helpers idle after every click and start. State shared across
 * tests is reset each time: the component's static instance before a test, the Rx hook and the
 * debug override after it.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChange;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.navigation.ErrorIntentFactory;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection.ConfigurationSelectionDashboardView;
import com.google.android.material.textfield.TextInputLayout;

import de.galrivio.AndroidKeyStoreProvider;
import de.galrivio.CordovaHost;
import de.galrivio.nfcplugin.M24SRTag;
import de.galrivio.nfcplugin.Util;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The wireless configuration, started as the app starts it: a scanGrid is read over its NFC tag,
 * a stored cloning configuration is picked for it, written after the SOPAS login and the device
 * checked against it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = M24SRTag.ShadowM24SRIsoDep.class)
public class WirelessConfigTest {
    /**
     * The byte placed after the index in every entry that variable() writes, so all five dataset
     * entries built in setUp carry it.
     */
    private static final byte RECEIVER_HOST = 0x06;
    /**
     * Type key written into the tag's dataset. Configurations saved with it are the ones the
     * picker offers for that device: the first test sees a single row, and the SG-TYPE-B
     * configuration is left out.
     */
    private static final String TYPE_KEY = "SG-TYPE-A";
    /**
     * Fragment tag under which dialog() looks up the user-level login dialog. A screen that has
     * not shown that dialog makes dialog() return null.
     */
    private static final String DIALOG = "sopas_authentication_dialog_fragment";
    /**
     * Master password of the password store. Tests create the store with it, log in with it, and
     * the entrance test types it into the master login dialog.
     */
    private static final String MASTER = "master-secret";

    /**
     * The Robolectric application, taken in setUp after the component reset. The intent factory
     * and the resource lookups use it.
     */
    private Application app;
    private ErrorIntentFactory intents;
    /**
     * Store taken from the component in setUp. Its login state decides whether the dashboard's
     * download button is enabled and whether the entrance shows its login stripe.
     */
    private PasswordStore store;
    /**
     * Built anew in setUp, so its memory and its passwords map start the same in every test. Tests
     * put passwords into the map and read the memory back to see what the screens wrote.
     */
    private M24SRTag tag;

    /**
     * Appends one entry to the dataset: a little-endian 16-bit index, the RECEIVER_HOST byte, the
     * value, then the first two bytes of Util.calculate over those bytes. For index 1 and value
     * {2} the entry is 01 00 06 02 followed by its two calculated bytes, six bytes in all.
     */
    private static void variable(ByteArrayOutputStream dataset, int index, byte[] value) {
        // The buffer holds exactly 3 + value.length bytes, so array() returns the entry with no
        // spare room. Little-endian order only affects the index, because the value goes in as raw
        // bytes.
        byte[] entry = ByteBuffer.allocate(3 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) index).put(RECEIVER_HOST).put(value).array();
        dataset.write(entry, 0, entry.length);
        // Only two bytes of the calculated array are written. ByteArrayOutputStream.write throws
        // IndexOutOfBoundsException if that array is shorter than two.
        dataset.write(Util.calculate(entry), 0, 2);
    }

    /**
     * Encodes a string value as a 16-bit length followed by its ASCII bytes. The buffer keeps
     * ByteBuffer's default big-endian order, unlike the index in variable(). "12345678" becomes 00
     * 08 plus eight bytes, ten in all. The length counts chars, which equals the byte count
     * because US-ASCII gives one byte per char.
     */
    private static byte[] string(String value) {
        return ByteBuffer.allocate(2 + value.length()).putShort((short) value.length()).put(value.getBytes(StandardCharsets.US_ASCII)).array();
    }

    /**
     * Every record of the tag's message is built this way: unknown type, no type bytes and no id,
     * only the payload.
     */
    private static NdefRecord record(byte[] payload) {
        return new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, payload);
    }

    /**
     * A scanGrid whose application runs, with safety checksum 0BADF00D.
     */
    @Before
    public void setUp() throws Exception {
        // Every Schedulers.io() use runs on the trampoline, so repository and tag work finishes
        // inside the call that starts it. Only posts to the main looper still need idle().
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        AndroidKeyStoreProvider.install();
        // the component keeps the password store's login in a static field, which outlives the app of one test
        Field instance = AppComponent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field takes null as its target object. This runs before any getInstance call
        // below, so the application, repositories and store fetched afterwards come through a
        // cleared field.
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        // Both repositories are opened against this test's application before any test saves to or
        // lists them.
        AppComponent.getInstance().scanRepository().open(app);
        AppComponent.getInstance().cloningRepository().open(app);
        intents = AppComponent.getInstance().errorIntentFactory();
        store = AppComponent.getInstance().passwordStore();

        M24SRTag.enableNfc(app);
        // Eight bytes, little-endian: 1000, 2000 and 3000 as 16-bit values, then two zero bytes.
        // The dataset below is written at 1000, the first of these offsets.
        byte[] offsets = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 1000).putShort((short) 2000).putShort((short) 3000).array();
        // Six records: the device name "scanGrid2" that the dashboard shows, the offsets, the two
        // bytes 1 and 3, and zero-filled records of 16, 34 and 40 bytes.
        tag = new M24SRTag(new NdefMessage(new NdefRecord[]{record("scanGrid2".getBytes(StandardCharsets.UTF_8)),
                record(offsets), record(new byte[]{1, 3}), record(new byte[16]), record(new byte[34]), record(new byte[40])}));
        ByteArrayOutputStream dataset = new ByteArrayOutputStream();
        variable(dataset, 1, new byte[]{2});
        // Index 2 carries the text that later tests find as the device's serial number,
        // "12345678". The stored password entries use that same number.
        variable(dataset, 2, string("12345678"));
        variable(dataset, 18, string(TYPE_KEY));
        // Written big-endian, so the value is the bytes 0B AD F0 0D. The screens show it as the
        // text "0BADF00D".
        variable(dataset, 22, ByteBuffer.allocate(4).putInt(0x0BADF00D).array());
        variable(dataset, 23, new byte[]{1});
        // Four 0xFF bytes follow the last entry. The entries take 6, 15, 16, 9 and 6 bytes, so
        // with these four the dataset is 56 bytes.
        dataset.write(new byte[]{-1, -1, -1, -1}, 0, 4);
        // Written at address 1000, matching the first offset record, so reading the tag finds the
        // dataset there.
        tag.write(1000, dataset.toByteArray());
    }

    @After
    public void tearDown() throws Exception {
        // Removes the trampoline hook, so nothing after this test inherits it until the next setUp
        // installs it again.
        RxJavaPlugins.reset();
        // Returns the static field to null, so one debug test's true does not carry into the next
        // test.
        debugOverride(null);
    }

    /**
     * Sets the application's static debugOverride through reflection. The developer tests pass
     * true to get the debug menu items they click; tearDown passes null.
     */
    private static void debugOverride(Boolean value) throws Exception {
        Field debugOverride = SafetyAssistantApplication.class.getDeclaredField("debugOverride");
        debugOverride.setAccessible(true);
        debugOverride.set(null, value);
    }

    private static void idle() {
        // Runs every task already queued on the main looper. Screens post their results there, so
        // an assertion made without this would see the state from before those posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the activity named by the intent's explicit component and runs it through create,
     * start and resume, with the intent as its own. An intent without a component, or a null from
     * next(), throws here. The cast to T is unchecked, so a wrong type shows up only where the
     * caller uses the result.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        T activity = (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Takes the next intent the activity started, or null when none is waiting. The intent is
     * removed, so a later call does not return it again; that is why tests keep it in a variable
     * when they need it twice.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(View view) {
        // A click often queues work on the main looper, so the queue is drained before the caller
        // asserts.
        view.performClick();
        idle();
    }

    private static View row(Activity activity, int recyclerId, int position) {
        RecyclerView recycler = activity.findViewById(recyclerId);
        // Measures and lays out the list at a fixed 720 by 1280 pixels, so its adapter binds rows
        // to child views. getChildAt counts laid-out children, so a position matches the adapter
        // position only for rows that fit in this size, and returns null past the last one.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler.getChildAt(position);
    }

    /**
     * Taps the row the way a finger does, for lists that hear touches rather than clicks.
     */
    private static void tap(Activity activity, int recyclerId, int position) {
        // Lays the list out first, so the row has a place to aim at.
        View row = row(activity, recyclerId, position);
        RecyclerView rows = activity.findViewById(recyclerId);
        long now = android.os.SystemClock.uptimeMillis();
        // The touch lands 5 pixels inside the row's top-left corner, in the list's own frame,
        // since a row's left and top are relative to its parent. Down and up are 10 ms apart, far
        // below a long press.
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        rows.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
        idle();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException when the view is not a TextView, and NullPointerException when
        // no view under parent has the id.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static DialogFragment dialog(AppCompatActivity activity) {
        // The dialog fragment is added by a transaction that runs on the main looper, so the queue
        // is drained before the lookup.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(DIALOG);
    }

    /**
     * Lets the NFC screen read the tag and goes on where it leads.
     */
    private <T extends Activity> T read(EnterNfcView nfc) throws Exception {
        // Hands the tag to the screen as a discovered tag. The queue drained next lets the screen
        // finish whatever the read posted.
        tag.dispatch(nfc);
        idle();
        // Tapping the interceptor makes the screen move on. The intent it starts is then built as
        // an activity and returned.
        click(nfc.findViewById(R.id.enter_nfc_viewClickInterceptor));
        return start(next(nfc));
    }

    /**
     * Saves a configuration under a new id and returns that id. Its scan data holds only the type
     * key. Its serial number is 87654321, not the tag's 12345678, and
     * aShownConfigurationIsWrittenAfterTheLogin stores a password under that number.
     */
    private String storeConfiguration(String name, String typeKey, String checksum, long createdAt) throws Exception {
        return AppComponent.getInstance().cloningRepository().save(new CloningConfiguration(null, name, createdAt, "87654321", checksum,
                new ScanData().put("receiver_host", "TypeKey", typeKey)));
    }

    @Test
    public void readTheDevicePickAConfigurationWriteItAndCheckTheDevice() throws Exception {
        // Only this configuration shares the tag's type key, so the picker below lists one row.
        String picked = storeConfiguration("Line 3", TYPE_KEY, "1234ABCD", 2000);
        storeConfiguration("Other scanner", "SG-TYPE-B", "00000001", 3000);
        // Created and logged in, so the dashboard's download button can be used.
        store.createPassword(MASTER);
        store.login(MASTER);

        Activity entrance = start(intents.createWirelessConfigurationIntent(app));
        click(entrance.findViewById(R.id.wireless_config_entrance_btnConnect));
        // Goes from the entrance to the NFC screen, then to the dashboard the read opens. Its
        // reference card shows what the tag holds.
        AppCompatActivity dashboard = read(start(next(entrance)));
        View reference = dashboard.findViewById(R.id.wireless_config_dashboard_clCurrentReferenceConfiguration);
        assertEquals("scanGrid2", text(reference, R.id.cloning_dashboard_listitem_txtName));
        assertEquals(TYPE_KEY, text(reference, R.id.cloning_dashboard_listitem_txtTypeKey));
        assertEquals("0BADF00D", text(reference, R.id.cloning_dashboard_listitem_txtSafetyChecksum));

        // the picker lists the configurations of the device's type key; the one shown is handed back
        click(dashboard.findViewById(R.id.wireless_config_dashboard_rlFutureConfigLayout));
        Intent pick = next(dashboard);
        Activity selection = start(pick);
        RecyclerView list = selection.findViewById(R.id.cloning_dashboard_rclrConfigurations);
        // Called only for its layout pass, so the list has children to count.
        row(selection, R.id.cloning_dashboard_rclrConfigurations, 0);
        assertEquals(1, list.getChildCount());
        click(list.getChildAt(0));
        Intent shown = next(selection);
        assertEquals(picked, shown.getStringExtra(IntentExtras.DOC_ID));
        Activity configuration = start(shown);
        // opened for a result, as the selection opens it
        shadowOf(configuration).setCallingActivity(selection.getComponentName());
        click(configuration.findViewById(R.id.cloning_show_configuration_fabWriteConfiguration));
        assertTrue(configuration.isFinishing());
        // Separately built activities are not linked, so results are handed back by hand,
        // innermost first: configuration to selection, then selection to dashboard.
        shadowOf(selection).receiveResult(shown, Activity.RESULT_OK, shadowOf(configuration).getResultIntent());
        assertTrue(selection.isFinishing());
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, shadowOf(selection).getResultIntent());
        assertEquals("Line 3", text(dashboard.findViewById(R.id.wireless_config_dashboard_clFutureConfiguration), R.id.cloning_dashboard_listitem_txtName));

        // a new password of the service level, as the user-level editor hands it back
        click(dashboard.findViewById(R.id.wireless_config_dashboard_rlUserLevelSettingsLayout));
        // The editor is opened only so the dashboard records the request. Its result is built here
        // instead of driving the editor, which dashboardEditsUserLevelChangesAndRemovesTheSelected
        // does.
        UserLevelConfigurationMap changes = new UserLevelConfigurationMap();
        changes.put(new UserLevelChange(SopasUserLevel.SERVICE, true, "service-pw-2"));
        shadowOf(dashboard).receiveResult(next(dashboard), Activity.RESULT_OK, new Intent().putExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP, changes));

        // the store does not know the device: its factory password is offered, and warned about
        tag.passwords.put(SopasUserLevel.MAINTENANCE.getLevel(), app.getResources().getStringArray(R.array.sopas_user_level_factory_passwords)[0]);
        click(dashboard.findViewById(R.id.wireless_config_dashboard_fabDownloadConfiguration));
        DialogFragment login = dialog(dashboard);
        assertEquals(dashboard.getString(R.string.user_level_credentials_password_use_sick_default),
                text(login.requireView(), R.id.enter_userlevel_credentials_txtInfoPasswordStore));
        click(login.requireView().findViewById(R.id.enter_userlevel_credentials_btnLogin));
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.wireless_config_default_credentials_not_changed),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Nothing is started while the warning is open; only its positive button lets the download
        // go on.
        assertNull(next(dashboard));
        click(warning.getButton(AlertDialog.BUTTON_POSITIVE));

        // the configuration and the user level are written; the device, read back, holds the configuration
        Activity check = read(start(next(dashboard)));
        // The password from the built editor result reached the tag.
        assertEquals("service-pw-2", tag.passwords.get(SopasUserLevel.SERVICE.getLevel()));
        assertEquals("Line 3", text(check.findViewById(R.id.start_application_clClonedConfiguration), R.id.cloning_dashboard_listitem_txtName));
        assertEquals(check.getString(R.string.start_application_checksum_comparison_successful), text(check, R.id.start_application_txtInfo));
        assertEquals(check.getString(R.string.start_application_application_state_running), text(check, R.id.start_application_txtApplicationStateLabel));
        assertEquals(check.getString(R.string.start_application_stop_application), text(check, R.id.start_application_btnStartStop));
    }

    @Test
    public void entranceForwardsATagReadsOnButtonOrSkipsAndShowsTheLogin() throws Exception {
        store.createPassword(MASTER);
        Activity entrance = start(intents.createWirelessConfigurationIntent(app));
        // A tag arriving while the entrance is shown is forwarded to the NFC screen, with the same
        // Tag object in the intent's extra.
        android.nfc.Tag seen = tag.dispatch(entrance);
        Intent forwarded = next(entrance);
        assertEquals(EnterNfcView.class.getName(), forwarded.getComponent().getClassName());
        assertEquals(seen, forwarded.getParcelableExtra(NfcAdapter.EXTRA_TAG));

        click(entrance.findViewById(R.id.wireless_config_entrance_btnSkip));
        assertEquals("com.galrivio.safetyassistant.presentation.main.MainView", next(entrance).getComponent().getClassName());

        // logged out: the stripe leads to the master login, after which the logout menu is offered
        View stripe = entrance.findViewById(R.id.cloning_base_login_stripe);
        assertEquals(View.VISIBLE, stripe.getVisibility());
        click(stripe);
        // The master login is a separate dialog fragment with its own tag, not DIALOG.
        DialogFragment masterLogin = (DialogFragment) ((AppCompatActivity) entrance).getSupportFragmentManager().findFragmentByTag("password_dialog_fragment");
        ((TextView) masterLogin.requireView().findViewById(R.id.dialog_login_etPasswordEdit)).setText(MASTER);
        click(masterLogin.requireView().findViewById(R.id.dialog_login_btOk));
        // Logging in hides the stripe; logging out through the menu shows it again.
        assertEquals(View.GONE, stripe.getVisibility());
        shadowOf(entrance).clickMenuItem(R.id.cloning_logout);
        assertFalse(store.isLoggedIn());
        assertEquals(View.VISIBLE, stripe.getVisibility());
    }

    @Test
    public void dashboardEditsUserLevelChangesAndRemovesTheSelected() throws Exception {
        // A finished scan document with the tag's type key, saved so the dashboard can open it by
        // id without any NFC read.
        ScanDocument scan = new ScanDocument(null, "scanGrid2", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, java.util.Collections.emptyList());
        scan.setScanData(new ScanData().put("receiver_host", "TypeKey", TYPE_KEY));
        AppCompatActivity dashboard = start(intents.createWirelessConfigDashboardIntent(app, AppComponent.getInstance().scanRepository().save(scan)));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.wireless_config_dashboard_txtNoUserLevelChanges).getVisibility());
        // without login to the password store there is nothing to write with
        assertFalse(dashboard.findViewById(R.id.wireless_config_dashboard_fabDownloadConfiguration).isEnabled());

        click(dashboard.findViewById(R.id.wireless_config_dashboard_rlUserLevelSettingsLayout));
        Intent edit = next(dashboard);
        Activity editor = start(edit);
        // The editor starts on the maintenance level.
        assertEquals(editor.getString(R.string.sopas_user_level_label_maintenance), text(editor, R.id.configure_userlevel_tvUserLevelSelect));
        ((AutoCompleteTextView) editor.findViewById(R.id.configure_userlevel_tvUserLevelSelect)).getOnItemClickListener().onItemClick(null, null, 2, 2);
        View password = editor.findViewById(R.id.configure_userlevel_etPasswordEdit);
        // Focus is taken and then dropped, so the field is checked on focus loss. "short" has 5
        // characters, below the minimum of 8 named in the error text.
        password.requestFocus();
        ((TextView) password).setText("short");
        password.clearFocus();
        assertEquals(editor.getString(R.string.configure_userlevel_dashboard_password_too_short, 8),
                ((TextInputLayout) editor.findViewById(R.id.configure_userlevel_tilPasswordEdit)).getError().toString());
        assertFalse(editor.findViewById(R.id.configure_userlevel_fabSelect).isEnabled());
        // a deactivated level needs no password
        click(editor.findViewById(R.id.configure_userlevel_scSwitch));
        assertTrue(editor.findViewById(R.id.configure_userlevel_fabSelect).isEnabled());
        click(editor.findViewById(R.id.configure_userlevel_fabSelect));
        assertTrue(editor.isFinishing());
        UserLevelConfigurationMap map = (UserLevelConfigurationMap) shadowOf(editor).getResultIntent().getSerializableExtra(IntentExtras.USERLEVEL_CHANGE_CONFIGURATION_MAP);
        assertFalse(map.get(SopasUserLevel.SERVICE).isActive());

        shadowOf(dashboard).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // row() lays the list out so the change row exists.
        View change = row(dashboard, R.id.wireless_config_dashboard_rclrListOfUserLevelChanges, 0);
        assertEquals(dashboard.getString(R.string.sopas_user_level_label_service), text(change, R.id.wireless_config_user_level_change_txtUserLevel));
        assertEquals(dashboard.getString(R.string.wireless_config_user_level_deactivated), text(change, R.id.wireless_config_user_level_change_txtChange));

        // A long press starts selection mode, and the toolbar counts one selected entry.
        change.performLongClick();
        idle();
        assertEquals(dashboard.getString(R.string.toolbar_label_selected_entries, 1), ((androidx.appcompat.widget.Toolbar) dashboard.findViewById(R.id.app_toolbar)).getTitle().toString());
        shadowOf(dashboard).clickMenuItem(R.id.main_menu_document_selection_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(dashboard.getString(R.string.wireless_config_user_level_remove_selected_config_changes_successful, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.wireless_config_dashboard_txtNoUserLevelChanges).getVisibility());
    }

    @Test
    public void selectionDeletesTheSelectedConfigurations() throws Exception {
        // Two different type keys. Opened with null, the selection lists both, as the toast's
        // count of two deletions shows.
        storeConfiguration("Line 1", TYPE_KEY, "00000001", 1000);
        storeConfiguration("Line 2", "SG-TYPE-B", "00000002", 2000);
        Activity selection = start(intents.createDocumentSelectionIntent(app, null));
        // A long press on row 0 starts selection mode; in that mode a plain click adds row 1.
        row(selection, R.id.cloning_dashboard_rclrConfigurations, 0).performLongClick();
        click(row(selection, R.id.cloning_dashboard_rclrConfigurations, 1));
        shadowOf(selection).clickMenuItem(R.id.main_menu_document_selection_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(selection.getString(R.string.cloning_dashboard_delete_documents_successful, 2), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, selection.findViewById(R.id.cloning_dashboard_txtNoConfigurationsAvailable).getVisibility());
        assertTrue(AppComponent.getInstance().cloningRepository().list().isEmpty());
    }

    @Test
    public void plusReadsADeviceIntoANewConfiguration() throws Exception {
        // Kept as a controller so the picker can be paused and resumed after the NFC screen, which
        // reloads its list.
        ActivityController<ConfigurationSelectionDashboardView> picker = Robolectric.buildActivity(ConfigurationSelectionDashboardView.class,
                intents.createDocumentSelectionIntent(app, null)).setup();
        Activity selection = picker.get();
        click(selection.findViewById(R.id.cloning_dashboard_fabRead));
        EnterNfcView nfc = start(next(selection));
        tag.dispatch(nfc);
        idle();
        click(nfc.findViewById(R.id.enter_nfc_viewClickInterceptor));
        // Started from the picker, the NFC screen finishes after reading instead of starting
        // another screen.
        assertTrue(nfc.isFinishing());

        // back on the picker, the configuration read is listed, without a name yet
        picker.pause().resume();
        idle();
        View item = row(selection, R.id.cloning_dashboard_rclrConfigurations, 0);
        assertEquals(TYPE_KEY, text(item, R.id.cloning_dashboard_listitem_txtTypeKey));
        assertEquals("0BADF00D", text(item, R.id.cloning_dashboard_listitem_txtSafetyChecksum));
        // The configuration read from the device is saved without a name, so the name field is
        // empty.
        assertEquals("", text(item, R.id.cloning_dashboard_listitem_txtName));
        assertEquals(1, AppComponent.getInstance().cloningRepository().list().size());
    }

    @Test
    public void passwordStoreLoginShowsItsButtonsWhole() throws Exception {
        // The store exists but has no login, so the entrance shows the stripe that opens the
        // master login.
        store.createPassword(MASTER);
        AppCompatActivity entrance = start(intents.createWirelessConfigurationIntent(app));
        click(entrance.findViewById(R.id.cloning_base_login_stripe));
        View login = ((DialogFragment) entrance.getSupportFragmentManager().findFragmentByTag("password_dialog_fragment")).requireView();
        for (int id : new int[]{R.id.dialog_login_btForgotPassword, R.id.dialog_login_btCancel, R.id.dialog_login_btOk}) {
            View button = login.findViewById(id);
            // Width and height are read before measure, which changes only the measured sizes.
            int width = button.getWidth();
            int height = button.getHeight();
            // MeasureSpec.UNSPECIFIED is the mode constant 0, and a spec of that mode with size 0
            // is also 0. So this asks each button for its natural size with no bound.
            button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Each button must be laid out at least as large as its natural size in both
            // directions.
            assertTrue(width >= button.getMeasuredWidth() && height >= button.getMeasuredHeight());
        }
    }

    /**
     * A device that holds the configuration and whose application is stopped; starting it needs a
     * SOPAS login, whose password comes from the store or is typed (and refused when too short).
     */
    @Test
    public void checkShowsAnEqualConfigurationAndStartsAfterTheLogin() throws Exception {
        ScanDocument scan = new ScanDocument(null, "scanGrid2", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, java.util.Collections.emptyList());
        scan.setSerialNumber("12345678");
        // The checksum is given as the long 0x0BADF00D, while the configuration stores the text
        // "0BADF00D". The check reports the two as equal.
        scan.setScanData(new ScanData().put("receiver_host", "TypeKey", TYPE_KEY).put("receiver_host", "SafetyChecksum", 0x0BADF00DL)
                .put("receiver_host", "ApplicationState", "stopped"));
        String device = AppComponent.getInstance().scanRepository().save(scan);
        String cloned = storeConfiguration("Line 3", TYPE_KEY, "0BADF00D", 2000);
        // Store entries are keyed by type key and serial number, matching the serial set on the
        // scan above.
        DeviceEntry entry = new DeviceEntry(TYPE_KEY, "12345678");
        store.createPassword(MASTER);
        store.setPassword(entry, SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.login(MASTER);

        AppCompatActivity check = start(intents.createConfigurationCheckIntent(app, device, cloned));
        assertEquals(check.getString(R.string.start_application_checksum_comparison_successful), text(check, R.id.start_application_txtInfo));
        // The application is stopped, so the button offers to start it.
        assertEquals(check.getString(R.string.start_application_start_application), text(check, R.id.start_application_btnStartStop));
        click(check.findViewById(R.id.start_application_clClonedConfiguration));
        assertEquals(cloned, next(check).getStringExtra(IntentExtras.DOC_ID));
        click(check.findViewById(R.id.start_application_clCurrentConfiguration));
        assertEquals("com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView", next(check).getComponent().getClassName());

        click(check.findViewById(R.id.start_application_btnStartStop));
        View login = dialog(check).requireView();
        // The dialog opens on the maintenance level, which has a stored password for this device,
        // and fills that password in.
        assertEquals("maintenance-pw", text(login, R.id.enter_userlevel_credentials_etPasswordEdit));
        assertEquals(check.getString(R.string.user_level_credentials_password_present_in_passwordstore), text(login, R.id.enter_userlevel_credentials_txtInfoPasswordStore));

        ((AutoCompleteTextView) login.findViewById(R.id.enter_userlevel_credentials_tvUserLevelSelect)).getOnItemClickListener().onItemClick(null, null, 2, 2);
        assertEquals(check.getString(R.string.user_level_credentials_password_use_sick_default), text(login, R.id.enter_userlevel_credentials_txtInfoPasswordStore));
        View password = login.findViewById(R.id.enter_userlevel_credentials_etPasswordEdit);
        password.requestFocus();
        ((TextView) password).setText("short");
        // The short password is refused on the login click: an error shows, the button is
        // disabled, and no screen starts.
        click(login.findViewById(R.id.enter_userlevel_credentials_btnLogin));
        assertEquals(check.getString(R.string.configure_userlevel_dashboard_password_too_short, 8),
                ((TextInputLayout) login.findViewById(R.id.enter_userlevel_credentials_tilPasswordEdit)).getError().toString());
        assertFalse(login.findViewById(R.id.enter_userlevel_credentials_btnLogin).isEnabled());
        assertNull(next(check));

        password.requestFocus();
        ((TextView) password).setText("service-pw-1");
        password.clearFocus();
        // Ticking the checkbox makes the login save the typed password under the service level of
        // this device's entry.
        click(login.findViewById(R.id.enter_userlevel_credentials_cbStorePassword));
        click(login.findViewById(R.id.enter_userlevel_credentials_btnLogin));
        assertEquals("service-pw-1", store.getPasswords(entry).get(SopasUserLevel.SERVICE));
        // The login leads to the NFC screen, and the check screen finishes.
        Intent command = next(check);
        assertEquals(EnterNfcView.class.getName(), command.getComponent().getClassName());
        assertTrue(check.isFinishing());
    }

    @Test
    public void stopThenStartChangeTheApplicationStateOfTheDevice() throws Exception {
        ScanDocument scan = new ScanDocument(null, "scanGrid2", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, java.util.Collections.emptyList());
        scan.setSerialNumber("12345678");
        scan.setScanData(new ScanData().put("receiver_host", "TypeKey", TYPE_KEY).put("receiver_host", "ApplicationState", "running"));
        tag.passwords.put(SopasUserLevel.MAINTENANCE.getLevel(), "maintenance-pw");
        store.createPassword(MASTER);
        store.setPassword(new DeviceEntry(TYPE_KEY, "12345678"), SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.login(MASTER);

        AppCompatActivity check = start(intents.createConfigurationCheckIntent(app, AppComponent.getInstance().scanRepository().save(scan), null));
        // The order matters. The device starts out running, so the first press stops it and the
        // second starts it again. Each round logs in with the stored maintenance password, which
        // the tag also holds, then continues on the check screen the new read opens.
        for (int state : new int[]{R.string.start_application_application_state_stopped, R.string.start_application_application_state_running}) {
            click(check.findViewById(R.id.start_application_btnStartStop));
            click(dialog(check).requireView().findViewById(R.id.enter_userlevel_credentials_btnLogin));
            check = read(start(next(check)));
            assertEquals(check.getString(state), text(check, R.id.start_application_txtApplicationStateLabel));
        }
    }

    /**
     * Picks the configuration on the dashboard of the tag's device, a scan of it, and downloads it
     * with the password the store holds for the device; the tag knows "maintenance-pw".
     */
    private EnterNfcView download(String configuration, String storedPassword) throws Exception {
        ScanDocument scan = new ScanDocument(null, "scanGrid2", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, java.util.Collections.emptyList());
        scan.setSerialNumber("12345678");
        scan.setScanData(new ScanData().put("receiver_host", "TypeKey", TYPE_KEY));
        // The tag accepts only "maintenance-pw", so a different storedPassword makes the login
        // fail on the device.
        tag.passwords.put(SopasUserLevel.MAINTENANCE.getLevel(), "maintenance-pw");
        store.createPassword(MASTER);
        store.setPassword(new DeviceEntry(TYPE_KEY, "12345678"), SopasUserLevel.MAINTENANCE, storedPassword);
        store.login(MASTER);

        AppCompatActivity dashboard = start(intents.createWirelessConfigDashboardIntent(app, AppComponent.getInstance().scanRepository().save(scan)));
        click(dashboard.findViewById(R.id.wireless_config_dashboard_rlFutureConfigLayout));
        // Hands the dashboard the id the picker would return.
        shadowOf(dashboard).receiveResult(next(dashboard), Activity.RESULT_OK, new Intent().putExtra(IntentExtras.DOC_ID, configuration));
        click(dashboard.findViewById(R.id.wireless_config_dashboard_fabDownloadConfiguration));
        // The dialog is filled with storedPassword, and the login sends it unchanged.
        click(dialog(dashboard).requireView().findViewById(R.id.enter_userlevel_credentials_btnLogin));
        // Returns the NFC screen before it has seen the tag, so the caller decides when to
        // dispatch it.
        return start(next(dashboard));
    }

    @Test
    public void aDownloadWithAWrongPasswordIsRefusedAndLeavesTheDevice() throws Exception {
        EnterNfcView nfc = download(storeConfiguration("Line 3", TYPE_KEY, "1234ABCD", 2000), "wrong-password");
        // A snapshot of the same range is taken before the attempt and compared afterwards.
        byte[] device = tag.read(1000, 1000);
        tag.dispatch(nfc);
        idle();
        RecyclerView status = nfc.findViewById(R.id.enter_nfc_rclrTodoList);
        // The last status row holds the failure. Its index assumes every status row fits in the
        // 720 by 1280 layout.
        View refused = row(nfc, R.id.enter_nfc_rclrTodoList, status.getAdapter().getItemCount() - 1);
        // Sub command 1, "login", is refused with the tag's ACCESS_DENIED code.
        assertEquals(nfc.getString(R.string.enter_nfc_error_sub_command, 1, "login", M24SRTag.ACCESS_DENIED), text(refused, R.id.listitem_nfc_status_txtLabel));
        assertArrayEquals(device, tag.read(1000, 1000));
    }

    /**
     * A configuration read from another device writes its safety checksum and field sets; the
     * device keeps its own serial number and application state.
     */
    @Test
    public void aDownloadWritesTheConfigurationAndLeavesTheDevicesOwnVariables() throws Exception {
        // One field set: a protective field with the values 1200 and 1300, and an empty warning
        // field.
        JSONArray fieldSets = new JSONArray().put(new JSONObject().put("ProtectiveField", new JSONArray().put(1200).put(1300)).put("WarningField", new JSONArray()));
        // Serial number 87654321 and state "stopped" come from the other device. The assertions
        // below show the tag keeps 12345678 and "running".
        String configuration = AppComponent.getInstance().cloningRepository().save(new CloningConfiguration(null, "Line 3", 2000, "87654321", "1234ABCD",
                new ScanData().put("receiver_host", "SerialNumber", "87654321").put("receiver_host", "TypeKey", TYPE_KEY)
                        .put("receiver_host", "ApplicationState", "stopped").put("receiver_host", "FieldSets", fieldSets)));
        Activity check = read(download(configuration, "maintenance-pw"));
        assertEquals(check.getString(R.string.start_application_checksum_comparison_successful), text(check, R.id.start_application_txtInfo));
        // The device read after the write, looked up by the id the check screen was started with.
        ScanData device = AppComponent.getInstance().scanRepository().get(check.getIntent().getStringExtra(IntentExtras.EXTRA_DEVICE_UUID)).getScanData();
        assertEquals("12345678", device.getString("receiver_host", "SerialNumber"));
        assertEquals("running", device.getString("receiver_host", "ApplicationState"));
        assertEquals("[1200,1300]", device.getArray("receiver_host", "FieldSets").getJSONObject(0).getJSONArray("ProtectiveField").toString());
    }

    /**
     * The configuration the check shows is written to the checked device, whose password is
     * offered and kept.
     */
    @Test
    public void theChecksConfigurationIsWrittenWithThePasswordOfTheCheckedDevice() throws Exception {
        ScanDocument scan = new ScanDocument(null, "scanGrid2", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, java.util.Collections.emptyList());
        scan.setSerialNumber("12345678");
        scan.setScanData(new ScanData().put("receiver_host", "TypeKey", TYPE_KEY));
        // The configuration's own serial is 87654321, but the password offered below is the one
        // stored for the checked device, 12345678.
        String cloned = storeConfiguration("Line 3", TYPE_KEY, "1234ABCD", 2000);
        DeviceEntry entry = new DeviceEntry(TYPE_KEY, "12345678");
        store.createPassword(MASTER);
        store.setPassword(entry, SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.login(MASTER);

        Activity check = start(intents.createConfigurationCheckIntent(app, AppComponent.getInstance().scanRepository().save(scan), cloned));
        click(check.findViewById(R.id.start_application_clClonedConfiguration));
        AppCompatActivity shown = start(next(check));
        click(shown.findViewById(R.id.cloning_show_configuration_fabWriteConfiguration));
        View login = dialog(shown).requireView();
        TextView password = login.findViewById(R.id.enter_userlevel_credentials_etPasswordEdit);
        assertEquals("maintenance-pw", password.getText().toString());
        password.requestFocus();
        password.setText("maintenance-pw-2");
        password.clearFocus();
        // With the checkbox ticked, login saves the changed password under the maintenance level
        // of the checked device's entry.
        click(login.findViewById(R.id.enter_userlevel_credentials_cbStorePassword));
        click(login.findViewById(R.id.enter_userlevel_credentials_btnLogin));
        assertEquals("maintenance-pw-2", store.getPasswords(entry).get(SopasUserLevel.MAINTENANCE));
    }

    @Test
    public void aRenameShowsTheNewNameAtOnce() throws Exception {
        AppCompatActivity configuration = start(intents.createConfigurationFileIntent(app, storeConfiguration("Line 1", TYPE_KEY, "00000001", 1000)));
        // The name row reacts to touches, so tap() is used rather than a click.
        tap(configuration, R.id.listitem_infoblock_fragment_rclrContent, 0);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.dialog_cloning_set_name_txtEditText)).setText("Line 2");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        // The list shows the new name without the screen being reopened.
        assertEquals("Line 2", text(row(configuration, R.id.listitem_infoblock_fragment_rclrContent, 0), R.id.listitem_infoblock_key_value_txtValue));
    }

    @Test
    public void aShownConfigurationIsWrittenAfterTheLogin() throws Exception {
        String configuration = storeConfiguration("Line 3", TYPE_KEY, "1234ABCD", 2000);
        tag.passwords.put(SopasUserLevel.MAINTENANCE.getLevel(), "maintenance-pw");
        store.createPassword(MASTER);
        // Stored under 87654321, the serial number storeConfiguration gives every configuration.
        // It matches the password the tag holds.
        store.setPassword(new DeviceEntry(TYPE_KEY, "87654321"), SopasUserLevel.MAINTENANCE, "maintenance-pw");
        store.login(MASTER);

        AppCompatActivity shown = start(intents.createConfigurationFileIntent(app, configuration));
        click(shown.findViewById(R.id.cloning_show_configuration_fabWriteConfiguration));
        click(dialog(shown).requireView().findViewById(R.id.enter_userlevel_credentials_btnLogin));
        // After the write, the NFC read ends on the check screen, which finds the checksums equal.
        Activity check = read(start(next(shown)));
        assertEquals(check.getString(R.string.start_application_checksum_comparison_successful), text(check, R.id.start_application_txtInfo));
    }

    @Test
    public void configurationsAreNamedUniquelyAndCanBeDeleted() throws Exception {
        storeConfiguration("Line 1", TYPE_KEY, "00000001", 1000);
        // Saved with a null name, so opening it shows the name dialog at once.
        String unnamed = storeConfiguration(null, TYPE_KEY, "00000002", 2000);
        AppCompatActivity configuration = start(intents.createConfigurationFileIntent(app, unnamed));
        // a configuration without a name is named first
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rename.isShowing());
        // An empty name is refused with an error, and the dialog stays open.
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(configuration.getString(R.string.cloning_show_configuration_error_name_is_empty),
                ((TextInputLayout) rename.findViewById(R.id.dialog_cloning_set_name_tilLayout)).getError().toString());
        ((TextView) rename.findViewById(R.id.dialog_cloning_set_name_txtEditText)).setText("Line 2");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(rename.isShowing());

        // the name row of the info block renames it
        View nameRow = row(configuration, R.id.listitem_infoblock_fragment_rclrContent, 0);
        assertEquals("Line 2", text(nameRow, R.id.listitem_infoblock_key_value_txtValue));
        // Row 0 is the name row; it opens the same dialog, filled with the current name.
        tap(configuration, R.id.listitem_infoblock_fragment_rclrContent, 0);
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.dialog_cloning_set_name_txtEditText);
        TextInputLayout nameLayout = rename.findViewById(R.id.dialog_cloning_set_name_tilLayout);
        assertEquals("Line 2", name.getText().toString());
        // A single space counts as an empty name.
        name.setText(" ");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(configuration.getString(R.string.cloning_show_configuration_error_name_is_empty), nameLayout.getError().toString());
        // A name that another configuration already has is refused.
        name.setText("Line 1");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(configuration.getString(R.string.cloning_show_configuration_error_name_is_not_unique), nameLayout.getError().toString());
        name.setText("Line 3");
        click(rename.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(rename.isShowing());
        assertEquals("Line 3", AppComponent.getInstance().cloningRepository().get(unnamed).getName());
        // the migration plug-in reads the configuration as stored
        PluginResult migrated = new CordovaHost(configuration).call("MigrationPlugin", "getConfiguration", "[\"" + unnamed + "\"]");
        assertEquals("Line 3", new JSONObject(migrated.getMessage()).getString("name"));
        assertEquals("00000002", new JSONObject(migrated.getMessage()).getString("safetyChecksum"));

        // Deleting needs the confirmation's positive button. Afterwards the screen finishes and
        // the repository returns null for the id.
        shadowOf(configuration).clickMenuItem(R.id.cloning_show_configuration_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(configuration.getString(R.string.cloning_show_configuration_feedback_delete_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(configuration.isFinishing());
        assertNull(AppComponent.getInstance().cloningRepository().get(unnamed));
    }

    @Test
    public void aFieldSetOfAConfigurationShowsItsBeams() throws Exception {
        JSONArray protective = new JSONArray();
        // 32 beam lengths, running from 1000 to 1031.
        for (int beam = 0; beam < 32; beam++) {
            protective.put(1000 + beam);
        }
        // Field set 1 has both fields; field set 2 has only a protective field.
        JSONArray fieldSets = new JSONArray().put(new JSONObject().put("ProtectiveField", protective).put("WarningField", protective))
                .put(new JSONObject().put("ProtectiveField", protective));
        String id = AppComponent.getInstance().cloningRepository().save(new CloningConfiguration(null, "Line 1", 1000, "87654321", "00000001",
                new ScanData().put("receiver_host", "TypeKey", TYPE_KEY).put("receiver_host", "FieldSets", fieldSets)));
        AppCompatActivity configuration = start(intents.createConfigurationFileIntent(app, id));
        // the name, the type key, field set 1, field set 2
        assertEquals(configuration.getString(R.string.info_block_field_set, 2), text(row(configuration, R.id.listitem_infoblock_fragment_rclrContent, 3), R.id.listitem_infoblock_key_value_txtKey));
        tap(configuration, R.id.listitem_infoblock_fragment_rclrContent, 3);

        Activity fieldSet = start(next(configuration));
        assertEquals(fieldSet.getString(R.string.sopas_scangrid_field_set_headline_scangrid, 2), fieldSet.getTitle().toString());
        // a field set without warning field: no warning column, no field switches
        assertEquals(View.GONE, fieldSet.findViewById(R.id.scangrid_field_set_checkWarningField).getVisibility());
        assertEquals(View.GONE, fieldSet.findViewById(R.id.scangrid_field_set_tlBeamList_header_warning).getVisibility());
        android.widget.TableLayout beams = fieldSet.findViewById(R.id.scangrid_field_set_tlBeamList);
        // The last table row is beam 32, with length 1000 + 31 = 1031.
        View last = beams.getChildAt(beams.getChildCount() - 1);
        assertEquals("32", text(last, R.id.table_row_beam_config_list_number));
        assertEquals("1031", text(last, R.id.table_row_beam_config_list_length_protective));
    }

    @Test
    public void developersFillTheCloningDatabaseFromTheReadDevicesOrADirectory() throws Exception {
        // Turns debug mode on, so the dashboard offers the debug cloning entrance; tearDown clears
        // it.
        debugOverride(true);
        ScanDocument scan = new ScanDocument(null, "scanGrid2", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, java.util.Collections.emptyList());
        // The checksum is given as a long; the loaded configuration carries it as the text
        // "0BADF00D".
        scan.setScanData(new ScanData().put("receiver_host", "TypeKey", TYPE_KEY).put("receiver_host", "SafetyChecksum", 0x0BADF00DL));
        AppCompatActivity dashboard = start(intents.createWirelessConfigDashboardIntent(app, AppComponent.getInstance().scanRepository().save(scan)));
        shadowOf(dashboard).clickMenuItem(R.id.scan_dashboard_menu_debug_cloning_entrance);
        Activity entrance = start(next(dashboard));

        // Loading from the database makes a configuration from the saved scan, named after the
        // scan's "scanGrid2".
        click(entrance.findViewById(R.id.debug_cloning_btnLoadFromDb));
        assertEquals(entrance.getString(R.string.cloning_import_succeeded), ShadowToast.getTextOfLatestToast());
        CloningConfiguration loaded = AppComponent.getInstance().cloningRepository().list().get(0);
        assertEquals("scanGrid2", loaded.getName());
        assertEquals("0BADF00D", loaded.getSafetyChecksum());

        // a directory that cannot be read is reported, and the import can be tried again
        View importButton = entrance.findViewById(R.id.debug_cloning_btnImportConfiguration);
        click(importButton);
        Intent picker = next(entrance);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // A tree URI for a document that does not exist, so reading it fails.
        shadowOf(entrance).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(android.provider.DocumentsContract.buildTreeDocumentUri("com.example.documents", "missing")));
        // The button stays disabled while the import is pending. idle() delivers the failure,
        // which shows a toast and enables the button again.
        assertFalse(importButton.isEnabled());
        idle();
        // Formatting the message with an empty argument gives its fixed start, so only that prefix
        // is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(entrance.getString(R.string.debug_show_scan_error_import, "")));
        assertTrue(importButton.isEnabled());

        click(entrance.findViewById(R.id.debug_cloning_btnDeleteAll));
        assertTrue(AppComponent.getInstance().cloningRepository().list().isEmpty());
    }

    @Test
    public void developersSeeExportAndVerifyAConfiguration() throws Exception {
        debugOverride(true);
        // The permission is granted so the export can write into the public Downloads directory.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String id = storeConfiguration("Line 1", TYPE_KEY, "00000001", 1000);
        AppCompatActivity configuration = start(intents.createConfigurationFileIntent(app, id));
        shadowOf(configuration).clickMenuItem(R.id.cloning_show_configuration_menu_debug_show_configuration);
        Activity debug = start(next(configuration));
        assertEquals("Line 1", text(debug, R.id.debug_cloning_show_configuration_txtName));
        assertEquals("3", text(debug, R.id.debug_cloning_show_configuration_txtProtocolVersion));
        // The content list of the debug screen holds exactly one row for this configuration.
        assertEquals(1, ((RecyclerView) debug.findViewById(R.id.debug_cloning_show_configuration_rclrSopasContent)).getAdapter().getItemCount());

        shadowOf(debug).clickMenuItem(R.id.debug_cloning_show_configuration_menu_verify_configuration);
        // The verify menu item sets the verified flag in the configuration's stored JSON.
        assertTrue(AppComponent.getInstance().cloningRepository().toJson(id).getBoolean("verified"));
        shadowOf(debug).clickMenuItem(R.id.debug_cloning_show_configuration_menu_export_scan);
        // Export writes "<id>.json" into the public Downloads directory, and the toast names its
        // absolute path.
        java.io.File exported = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), id + ".json");
        assertEquals(debug.getString(R.string.debug_show_scan_export_successful, exported.getAbsolutePath()), ShadowToast.getTextOfLatestToast());
        assertEquals("Line 1", new JSONObject(org.apache.commons.io.FileUtils.readFileToString(exported, "UTF-8")).getString("name"));
    }

    /**
     * Same as text(View, int), but looks the view up through the activity. Activity is not a View,
     * so Java picks this overload whenever the first argument is an Activity.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
