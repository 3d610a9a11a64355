/*
 * Tests the NFC reading screen end to end through Robolectric, with the tag class's shadow
 * installed through Config. setUp builds a tag whose NDEF records hold a name, three offsets and
 * further records. It then writes a standard dataset at offset DATASET from variables encoded by
 * the variable helpers; tests may overwrite that dataset or add a second one. Each read dispatches
 * the tag to the screen and idles the main looper. The fragment in the container then shows help,
 * progress, error or finished, and a tap on the click interceptor moves to the next screen. Stored
 * scans are read back from the app component's repository.
 */
package com.galrivio.safetyassistant.presentation.enternfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.StartScreenshotTest;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.devicenotificationdetails.DeviceNotificationDetailsView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.error.EnterNfcErrorFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.finished.EnterNfcFinishedFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.help.EnterNfcHelpFragmentView;
import com.galrivio.safetyassistant.presentation.enternfc.fragments.progress.EnterNfcProgressFragmentView;
import com.galrivio.safetyassistant.presentation.main.MainView;
import com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView;
import com.galrivio.safetyassistant.presentation.scangridfieldset.ScangridFieldSetView;

import de.galrivio.nfcplugin.M24SRTag;
import de.galrivio.nfcplugin.Util;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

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

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = M24SRTag.ShadowM24SRIsoDep.class)
public class EnterNfcViewTest {

    /**
     * The offset of the standard dataset, equal to the first of the three offsets in setUp's
     * second record.
     */
    private static final int DATASET = 1000;
    /**
     * The device byte written into each variable by default. After a read, the request record is
     * checked for it.
     */
    private static final byte RECEIVER_HOST = 0x06;

    /**
     * Rebuilt in setUp for each test. helpText dispatches whatever this field holds, so tests
     * reassign it to try another tag.
     */
    private M24SRTag tag;

    private static NdefRecord record(byte[] payload) {
        // TNF_UNKNOWN with null type and id leaves only the payload.
        return new NdefRecord(NdefRecord.TNF_UNKNOWN, null, null, payload);
    }

    /**
     * One variable of a dataset: index, device, CoLa-B value, CRC16 over all of these.
     */
    private static void variable(ByteArrayOutputStream dataset, int index, byte[] value) {
        variable(dataset, index, RECEIVER_HOST, value);
    }

    /**
     * The entry is little-endian: a 2-byte index, a 1-byte device, then the value as given.
     * Util.calculate runs over the whole entry, and the first two bytes of its result follow.
     * Index 5, device 0x0B and a 4-byte float give a 7-byte entry plus 2 bytes, 9 in all.
     */
    private static void variable(ByteArrayOutputStream dataset, int index, byte device, byte[] value) {
        byte[] entry = ByteBuffer.allocate(3 + value.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) index).put(device).put(value).array();
        dataset.write(entry, 0, entry.length);
        dataset.write(Util.calculate(entry), 0, 2);
    }

    /**
     * The Errors variable with one entry 0x1234 (level 0: error, 1: warning) of power-up 16, logged with the info values 7, 0, 9, 0.
     */
    private static byte[] oneError(int level) {
        // Big-endian, 33 bytes: 2 + 4 + 1 + 4 + 2 + 4, then four 4-byte info values. The info
        // values 7, 0, 9 and 0 fill the last 16 bytes, and the details screen later shows the
        // first and the third.
        return ByteBuffer.allocate(33).putShort((short) 1).putInt(0x1234).put((byte) level).putInt(16).putShort((short) 2).putInt(5000)
                .putInt(7).putInt(0).putInt(9).putInt(0).array();
    }

    /**
     * A deTec4 with its standard dataset: device type, serial number and one error.
     */
    @Before
    public void setUp() {
        // A trampoline IO scheduler runs the read synchronously on the calling thread.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        M24SRTag.enableNfc(RuntimeEnvironment.getApplication());
        // Three little-endian shorts: DATASET, 2000 and 3000. The developer-mode test writes its
        // extra dataset at 2000.
        byte[] offsets = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) DATASET).putShort((short) 2000).putShort((short) 3000).array();
        // Six records. Record 4 starts as 34 zero bytes, and after a read its payload begins with
        // the request the screen wrote, as the tests check.
        tag = new M24SRTag(new NdefMessage(new NdefRecord[]{record("deTec4 Core".getBytes(StandardCharsets.UTF_8)),
                record(offsets), record(new byte[]{1, 3}), record(new byte[16]), record(new byte[34]), record(new byte[40])}));
        ByteArrayOutputStream dataset = new ByteArrayOutputStream();
        // Variables 1, 2 and 3 in index order. Variable 2 is a big-endian length 8 followed by the
        // eight ASCII digits, the serial number the first test expects.
        variable(dataset, 1, new byte[]{0});
        variable(dataset, 2, ByteBuffer.allocate(10).putShort((short) 8).put("12345678".getBytes(StandardCharsets.US_ASCII)).array());
        variable(dataset, 3, oneError(1));
        // Four 0xFF bytes end every dataset written in these tests.
        dataset.write(new byte[]{-1, -1, -1, -1}, 0, 4);
        tag.write(DATASET, dataset.toByteArray());
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shown(EnterNfcView view) {
        // The fragment now in the container, which tells the screen's states apart.
        return view.getSupportFragmentManager().findFragmentById(R.id.enter_nfc_fragment_container);
    }

    private static EnterNfcView start(Intent intent) {
        EnterNfcView view = Robolectric.buildActivity(EnterNfcView.class, intent).setup().get();
        // setup() and then idle, so the work posted while starting is done.
        idle();
        return view;
    }

    private EnterNfcView readScreen() {
        return start(AppComponent.getInstance().errorIntentFactory().createEnterNfcIntent(RuntimeEnvironment.getApplication(), EnterNfcMode.READ_SCAN));
    }

    /**
     * Dispatches the current tag and expects the error fragment with the status list visible. It
     * then taps through to the help fragment and returns the error description shown there.
     */
    private String helpText(EnterNfcView view) {
        tag.dispatch(view);
        idle();
        assertTrue(shown(view) instanceof EnterNfcErrorFragmentView);
        RecyclerView statusList = view.findViewById(R.id.enter_nfc_rclrTodoList);
        assertEquals(View.VISIBLE, statusList.getVisibility());
        view.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
        idle();
        assertTrue(shown(view) instanceof EnterNfcHelpFragmentView);
        assertEquals(View.VISIBLE, view.findViewById(R.id.enter_nfc_error_content).getVisibility());
        return ((TextView) view.findViewById(R.id.enter_nfc_error_txtDescription)).getText().toString();
    }

    @Test
    public void scanButtonReadsTheTagStoresTheScanAndOpensItsDashboard() throws Exception {
        // Starts from the splash screen, so the reading screen is reached through the main
        // screen's scan button with the intent that button builds.
        Activity splash = StartScreenshotTest.launch();
        splash.findViewById(R.id.splashscreen_content).performClick();
        ActivityController<MainView> mainController = Robolectric.buildActivity(MainView.class, shadowOf(splash).getNextStartedActivity()).setup();
        MainView main = mainController.get();
        main.findViewById(R.id.main_btnStartScan).performClick();
        EnterNfcView view = start(shadowOf(main).getNextStartedActivity());
        assertEquals(view.getString(R.string.enter_nfc_toolbar_label), view.getTitle().toString());
        // Before any tag arrives, the help fragment is shown.
        assertTrue(shown(view) instanceof EnterNfcHelpFragmentView);

        // With the trampoline scheduler the read finishes before the idle returns, so the finished
        // fragment is shown right away.
        tag.dispatch(view);
        idle();
        assertTrue(shown(view) instanceof EnterNfcFinishedFragmentView);
        // the standard dataset was requested from the receiver host
        assertArrayEquals(new byte[]{0, RECEIVER_HOST}, Arrays.copyOf(tag.ndefMessage().getRecords()[4].getPayload(), 2));

        // A tap after success finishes the reading screen and opens the dashboard with the stored
        // scan's id.
        view.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
        assertTrue(view.isFinishing());
        Intent dashboard = shadowOf(view).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView", dashboard.getComponent().getClassName());
        ScanDocument scan = AppComponent.getInstance().scanRepository().get(dashboard.getStringExtra(IntentExtras.DOC_ID));
        // The name comes from the first NDEF record and the serial number from variable 2.
        assertEquals("deTec4 Core", scan.getName());
        assertEquals("12345678", scan.getSerialNumber());
        assertEquals(Boolean.TRUE, scan.getPoweredDevice());
        ScanData data = scan.getScanData();
        assertEquals(Device.DeviceType.detec4, data.getDeviceType());
        // The error from variable 3, level 1, is stored as a warning with code 0x1234.
        JSONObject error = data.getArray("receiver_host", ScanData.ERRORS).getJSONObject(0);
        assertEquals(0x1234, error.getInt("Code"));
        assertEquals("warning", error.getString("Level"));
        assertEquals(2, error.getInt("Days"));
        // The power-up values come from the tag's own fields, not from the dataset.
        assertEquals(tag.powerUpCounter, scan.getPowerUpTime().getPowerUpCounter());
        assertEquals(tag.daysSinceLastPowerUp, scan.getPowerUpTime().getDaysSinceLastPowerUp());
        ScanDashboardView dashboardView = Robolectric.buildActivity(ScanDashboardView.class, dashboard).setup().get();
        idle();
        assertEquals("deTec4 Core", dashboardView.getSupportActionBar().getSubtitle());
        // The dashboard shows one error stripe, for the one error.
        assertEquals(1, ((ViewGroup) dashboardView.findViewById(R.id.scan_dashboard_llErrorContainer)).getChildCount());

        // back on the main screen, the scan is listed
        mainController.pause().resume();
        idle();
        RecyclerView list = main.findViewById(R.id.main_rclrLatestScans);
        assertEquals("deTec4 Core", ((TextView) list.getChildAt(0).findViewById(R.id.listitem_latest_scan_txtName)).getText().toString());
    }

    @Test
    public void aReadScanGridOpensItsFieldSetAndItsErrorShowsTheInfoValues() throws Exception {
        ByteArrayOutputStream dataset = new ByteArrayOutputStream();
        // Overwrites setUp's dataset at the same offset: variable 1 with value 2, an error of
        // level 0 and a field set at index 30.
        variable(dataset, 1, new byte[]{2});
        variable(dataset, 3, oneError(0));
        // one field set: a protective field of beams 100 and 200 mm, no warning field
        variable(dataset, 30, ByteBuffer.allocate(10).putShort((short) 1).putShort((short) 2).putShort((short) 100).putShort((short) 200).putShort((short) 0).array());
        dataset.write(new byte[]{-1, -1, -1, -1}, 0, 4);
        tag.write(DATASET, dataset.toByteArray());
        Activity splash = StartScreenshotTest.launch();
        splash.findViewById(R.id.splashscreen_content).performClick();
        MainView main = Robolectric.buildActivity(MainView.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.main_btnStartScan).performClick();
        EnterNfcView view = start(shadowOf(main).getNextStartedActivity());
        tag.dispatch(view);
        idle();
        view.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
        Intent dashboard = shadowOf(view).getNextStartedActivity();

        ScanDashboardView dashboardView = Robolectric.buildActivity(ScanDashboardView.class, dashboard).setup().get();
        idle();
        ((ViewGroup) dashboardView.findViewById(R.id.scan_dashboard_llErrorContainer)).getChildAt(0).findViewById(R.id.error_stripe_content).performClick();
        Activity details = Robolectric.buildActivity(DeviceNotificationDetailsView.class, shadowOf(dashboardView).getNextStartedActivity()).setup().get();
        assertEquals("7", ((TextView) details.findViewById(R.id.error_details_txtInfo1Content)).getText().toString());
        assertEquals("9", ((TextView) details.findViewById(R.id.error_details_txtInfo3Content)).getText().toString());

        // The field set screen is opened directly on field set 0 of the stored scan.
        Activity fieldSet = Robolectric.buildActivity(ScangridFieldSetView.class, AppComponent.getInstance().errorIntentFactory()
                .createScanGridIntent(RuntimeEnvironment.getApplication(), dashboard.getStringExtra(IntentExtras.DOC_ID), 0, DocumentType.scan, false)).setup().get();
        idle();
        TableLayout beams = fieldSet.findViewById(R.id.scangrid_field_set_tlBeamList);
        // The 200 mm beam shows in the fourth child of the beam table. The warning header is
        // hidden because the field set has no warning field.
        assertEquals("200", ((TextView) ((ViewGroup) beams.getChildAt(3)).getChildAt(1)).getText().toString());
        assertEquals(View.GONE, fieldSet.findViewById(R.id.scangrid_field_set_tlBeamList_header_warning).getVisibility());
    }

    @Test
    public void developerModeRequestsWhatTheDashboardChose() throws Exception {
        // Reflection sets the static debugOverride to true, and the finally block puts null back
        // so the other tests see the default.
        Field debugOverride = SafetyAssistantApplication.class.getDeclaredField("debugOverride");
        debugOverride.setAccessible(true);
        debugOverride.set(null, true);
        try {
            ByteArrayOutputStream additional = new ByteArrayOutputStream();
            // Variable 5 from device 0x0B, holding a big-endian float 21.5, written at offset
            // 2000, the second offset in setUp.
            variable(additional, 5, (byte) 0x0B, ByteBuffer.allocate(4).putFloat(21.5f).array());
            additional.write(new byte[]{-1, -1, -1, -1}, 0, 4);
            tag.write(2000, additional.toByteArray());
            // The develop_asdf extra makes the screen show its request controls.
            EnterNfcView view = start(AppComponent.getInstance().errorIntentFactory()
                    .createEnterNfcIntent(RuntimeEnvironment.getApplication(), EnterNfcMode.READ_SCAN).putExtra("develop_asdf", true));
            ((RadioButton) view.findViewById(R.id.enter_nfc_radioSingleVariable)).setChecked(true);
            // an index beyond the short range is ignored
            ((EditText) view.findViewById(R.id.enter_nfc_radio_single_variable_editSopasIndex)).setText("40000");
            ((EditText) view.findViewById(R.id.enter_nfc_radio_single_variable_editSopasIndex)).setText("5");
            ((Spinner) view.findViewById(R.id.enter_nfc_radio_spinnerSenderReceiverType)).setSelection(1);
            ((Spinner) view.findViewById(R.id.enter_nfc_radio_spinnerCascadeType)).setSelection(1);
            // The idle lets these choices reach the screen before the tag is dispatched.
            idle();

            tag.dispatch(view);
            idle();
            // single variable 5 of the sender of the first guest
            assertArrayEquals(new byte[]{1, 0x0B, 5, 0, 0, 0}, Arrays.copyOf(tag.ndefMessage().getRecords()[4].getPayload(), 6));
            view.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
            // In this mode a tap after the read opens the raw scan screen instead of the
            // dashboard.
            Intent debugScan = shadowOf(view).getNextStartedActivity();
            assertEquals("com.galrivio.safetyassistant.presentation.debugshowscan.DebugShowScanView", debugScan.getComponent().getClassName());
            ScanData data = AppComponent.getInstance().scanRepository().get(debugScan.getStringExtra(IntentExtras.DOC_ID)).getScanData();
            // 21.5 is exactly representable as a float, so a delta of 0 is enough. The serial
            // number shows that the standard dataset was stored as well.
            assertEquals(21.5f, data.getFloat("sender_guest1", "Temperature"), 0f);
            assertEquals("12345678", data.getString("receiver_host", ScanData.SERIAL_NUMBER));
        } finally {
            debugOverride.set(null, null);
        }
    }

    @Test
    public void aBusyDeviceIsReadAfterTheIdleCheckAndReadDeviceOpensTheWirelessConfiguration() {
        TestScheduler scheduler = new TestScheduler();
        // A TestScheduler on the computation scheduler lets the test move time forward by hand.
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // With the slow firmware the read waits first, so the progress fragment stays until 3
        // seconds of scheduler time have passed.
        tag.firmware = M24SRTag.Firmware.SLOW;
        EnterNfcView view = start(AppComponent.getInstance().errorIntentFactory()
                .createEnterNfcIntent(RuntimeEnvironment.getApplication(), EnterNfcMode.READ_DEVICE));
        // READ_DEVICE mode takes the wireless configuration label as its title.
        assertEquals(view.getString(R.string.wireless_config_read_reference_device_toolbar_label), view.getTitle().toString());
        tag.dispatch(view);
        idle();
        assertTrue(shown(view) instanceof EnterNfcProgressFragmentView);
        scheduler.advanceTimeBy(3, TimeUnit.SECONDS);
        idle();
        assertTrue(shown(view) instanceof EnterNfcFinishedFragmentView);
        view.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
        Intent configuration = shadowOf(view).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.WirelessConfigDashboardView", configuration.getComponent().getClassName());
    }

    @Test
    public void helpShowsTheVideoAndNoErrorAtFirst() {
        EnterNfcView view = readScreen();
        assertTrue(shown(view) instanceof EnterNfcHelpFragmentView);
        // On first open the help shows its video and no error.
        assertEquals(View.VISIBLE, view.findViewById(R.id.enter_nfc_help_video).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.enter_nfc_error_content).getVisibility());
    }

    @Test
    public void failedReadsShowTheErrorAndThenTheHelpWithItsCause() {
        EnterNfcView view = readScreen();

        // the tag leaves the field before it is read
        tag.dispatch(view);
        // The tag is removed before the looper runs the posted work.
        tag.remove();
        idle();
        assertTrue(shown(view) instanceof EnterNfcErrorFragmentView);
        // Tapping the error fragment leads to the help, which shows the tag-lost description.
        view.findViewById(R.id.enter_nfc_viewClickInterceptor).performClick();
        idle();
        assertEquals(view.getString(R.string.enter_nfc_error_tag_lost),
                ((TextView) view.findViewById(R.id.enter_nfc_error_txtDescription)).getText().toString());

        // The expected message names FILE_NOT_FOUND for this failure.
        tag.failWith(0xA4, 0x6A82);
        assertEquals(view.getString(R.string.enter_nfc_error_m24sr, "FILE_NOT_FOUND"), helpText(view));

        // A new tag over the current NDEF message keeps the records but has no failure set.
        // Response code 7 shows up in the device-response message.
        tag = new M24SRTag(tag.ndefMessage());
        tag.responseCode = 7;
        assertEquals(view.getString(R.string.enter_nfc_error_device_response, 7), helpText(view));

        tag = new M24SRTag(tag.ndefMessage());
        // The unpowered firmware leads to the unpowered-device message.
        tag.firmware = M24SRTag.Firmware.UNPOWERED;
        assertEquals(view.getString(R.string.enter_nfc_error_device_unpowered), helpText(view));
    }
}
