/*
 * Robolectric tests of the scan dashboard. The store helper saves a scan with a name, fixed
 * timestamp, powered flag and ScanData. The open helper builds the dashboard from the document
 * intent and idles the main looper. The text helper returns null for hidden views, so
 * expected-value lists mark hidden fields with null. ShadowPdfDocument is installed for the whole
 * class so the report in the share test can be produced and read back. Tests cover headers and
 * error stripes for several device types, navigation to event details and configuration check,
 * restoring after process death, sharing the report through the content providers, deleting a
 * scan, and a missing document id.
 */
package com.galrivio.safetyassistant.presentation.scandashboard;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.ShadowPdfDocument;
import com.galrivio.safetyassistant.StartScreenshotTest;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck.ConfigurationCheckDashboardView;
import com.galrivio.safetyassistant.presentation.main.MainView;
import com.galrivio.safetyassistant.presentation.pdfreport.PDFReportContentProvider;
import com.galrivio.safetyassistant.presentation.scandashboard.fragments.ScanDashboardHeaderFragmentView;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class ScanDashboardViewTest {

    /**
     * The device entry name used for the main receiver; other entries such as "receiver_guest1"
     * and "sender_host" are written literally.
     */
    private static final String HOST = "receiver_host";

    private final ScanRepository repository = AppComponent.getInstance().scanRepository();

    private String store(String name, Boolean powered, ScanData data) throws Exception {
        // A fixed timestamp lets the time stripe be compared with DateTimeFormatter.formatDate of
        // the same value.
        ScanDocument scan = new ScanDocument(null, name, 1700000000000L, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        scan.setPoweredDevice(powered);
        scan.setScanData(data);
        return repository.save(scan);
    }

    /**
     * Builds one error entry. PowerUpCounter 12 is read back later through the event key.
     * Milliseconds 3723000 is 3600000 + 120000 + 3000, one hour, two minutes and three seconds.
     */
    private static Map<String, Object> error(int code, String level) {
        return Map.of("Code", code, "Level", level, "PowerUpCounter", 12, "Days", 1, "Milliseconds", 3723000);
    }

    private static ScanDashboardView open(String docId) {
        Intent intent = AppComponent.getInstance().errorIntentFactory().createDocumentIntent(RuntimeEnvironment.getApplication(), docId);
        ScanDashboardView view = Robolectric.buildActivity(ScanDashboardView.class, intent).setup().get();
        idle();
        return view;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // A hidden or gone field yields null instead of its text, so stale text in hidden views
        // does not affect comparisons.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * Collects the group's direct children in layout order, which the tests use to check the order
     * of headers and stripes.
     */
    private static List<View> children(Activity activity, int id) {
        ViewGroup group = activity.findViewById(id);
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        return children;
    }

    @Test
    public void showsTheHeadersAndStripesOfACascadeOfDetec4() throws Exception {
        // A cascade of the host receiver, a sender that holds only a serial number, and guest 1,
        // each with its own values and one error on host and guest.
        String id = store("door 1", true, new ScanData()
                .put(HOST, "DeviceType", "detec4").put(HOST, "Resolution", 14).put(HOST, "Length", 900).put(HOST, "OssdActive", true)
                .put(HOST, "SupplyVoltage", 24.0).put(HOST, "Errors", List.of(error(3, "warning")))
                .put("sender_host", "SerialNumber", "11111112")
                .put("receiver_guest1", "Resolution", 30).put("receiver_guest1", "OssdActive", false)
                .put("receiver_guest1", "Errors", List.of(error(1, "error"))));
        ScanDashboardView view = open(id);

        assertEquals("door 1", view.getSupportActionBar().getSubtitle());
        assertEquals(DateTimeFormatter.formatDate(1700000000000L), text(view.findViewById(R.id.scan_dashboard_timeStripe), R.id.blue_triple_stripe_txtLabel));
        List<View> headers = children(view, R.id.fragment_scan_dashboard_header_content);
        // Two headers, one each for host and guest 1; the sender gets none.
        assertEquals(2, headers.size());
        assertEquals(Arrays.asList("Host", "Resolution", "14 mm", "OSSD on", "24.0 V"), Arrays.asList(text(headers.get(0), R.id.scan_dashboard_header_txtCascadeType),
                text(headers.get(0), R.id.scan_dashboard_header_txtFirstLabel), text(headers.get(0), R.id.scan_dashboard_header_txtFirst),
                text(headers.get(0), R.id.scan_dashboard_header_txtSafeOutput), text(headers.get(0), R.id.scan_dashboard_header_txtThird)));
        // The guest stores no supply voltage, so its third field is hidden and reads null.
        assertEquals(Arrays.asList("Guest 1", "30 mm", "OSSD off", null), Arrays.asList(text(headers.get(1), R.id.scan_dashboard_header_txtCascadeType),
                text(headers.get(1), R.id.scan_dashboard_header_txtFirst), text(headers.get(1), R.id.scan_dashboard_header_txtSafeOutput),
                text(headers.get(1), R.id.scan_dashboard_header_txtThird)));

        // the error of the guest comes before the warning of the host
        List<View> stripes = children(view, R.id.scan_dashboard_llErrorContainer);
        assertEquals(2, stripes.size());
        assertEquals(Arrays.asList("Receiver Guest 1", "Object in the protective field at start-up"),
                Arrays.asList(text(stripes.get(0), R.id.error_stripe_txtSenderReceiver), text(stripes.get(0), R.id.error_stripe_txtHeadline)));
        assertEquals(Arrays.asList("Receiver Host", "Weak signal"),
                Arrays.asList(text(stripes.get(1), R.id.error_stripe_txtSenderReceiver), text(stripes.get(1), R.id.error_stripe_txtHeadline)));
        assertEquals(View.GONE, view.findViewById(R.id.scan_dashboard_llExtraContainer).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.scan_dashboard_fabStartStop).getVisibility());
        // Five links show for this scan.
        assertEquals(5, children(view, R.id.scan_dashboard_llLinkListContainer).size());

        // a stripe opens the details of its event
        stripes.get(0).findViewById(R.id.error_stripe_content).performClick();
        Intent details = shadowOf(view).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.devicenotificationdetails.DeviceNotificationDetailsView", details.getComponent().getClassName());
        // The key carries the device entry name, the error code as a long and the PowerUpCounter
        // of 12 from the error map.
        PowerUpEventKey key = (PowerUpEventKey) details.getSerializableExtra(IntentExtras.EXTRA_POWER_UP_EVENT);
        assertEquals(Arrays.asList("receiver_guest1", 1L, 12), Arrays.asList(key.getDevice(), key.getErrorCode(), key.getPowerUpCount()));
    }

    @Test
    public void startStopOpensTheConfigurationCheckOfTheScan() throws Exception {
        // ApplicationState "running" is what makes the check screen offer to stop the application.
        String id = store("door 1", true, new ScanData().put(HOST, "DeviceType", "detec4").put(HOST, "ApplicationState", "running"));
        ScanDashboardView view = open(id);
        view.findViewById(R.id.scan_dashboard_fabStartStop).performClick();
        Intent intent = shadowOf(view).getNextStartedActivity();
        assertEquals(id, intent.getStringExtra(IntentExtras.EXTRA_DEVICE_UUID));
        // The check screen is built from the intent the button started, which carries the scan id
        // as the device UUID.
        Activity check = Robolectric.buildActivity(ConfigurationCheckDashboardView.class, intent).setup().get();
        assertEquals("door 1", text(check.findViewById(R.id.start_application_clCurrentConfiguration), R.id.cloning_dashboard_listitem_txtName));
        assertEquals(check.getString(R.string.start_application_stop_application), text(check.getWindow().getDecorView(), R.id.start_application_btnStartStop));
    }

    @Test
    public void showsTheHeaderOfAnUnpoweredDetem() throws Exception {
        // A detem with two beams, stored as not powered.
        String id = store("gate", false, new ScanData().put(HOST, "DeviceType", "detem").put(HOST, "NumberOfBeams", 2).put(HOST, "BeamSeparation", 500)
                .put(HOST, "SupplyVoltage", 24.0));
        ScanDashboardView view = open(id);

        List<View> headers = children(view, R.id.fragment_scan_dashboard_header_content);
        assertEquals(1, headers.size());
        // A single device shows no cascade type; the second field holds the beam count, and the
        // third field and safe output stay hidden.
        assertEquals(Arrays.asList(null, "Beam separation", "500 mm", "2", null, null), Arrays.asList(text(headers.get(0), R.id.scan_dashboard_header_txtCascadeType),
                text(headers.get(0), R.id.scan_dashboard_header_txtFirstLabel), text(headers.get(0), R.id.scan_dashboard_header_txtFirst),
                text(headers.get(0), R.id.scan_dashboard_header_txtSecond), text(headers.get(0), R.id.scan_dashboard_header_txtThird),
                text(headers.get(0), R.id.scan_dashboard_header_txtSafeOutput)));
        // only the device's two beams
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE), Arrays.asList(
                view.findViewById(R.id.scan_dashboard_header_detecm_imgLightGrid).getVisibility(), view.findViewById(R.id.scan_dashboard_header_detem_imgLightBeam2).getVisibility(),
                view.findViewById(R.id.scan_dashboard_header_detem_imgLightBeam3).getVisibility(), view.findViewById(R.id.scan_dashboard_header_detem_imgLightBeam4).getVisibility()));
        // With no stored errors the error container is hidden entirely.
        assertEquals(View.GONE, view.findViewById(R.id.scan_dashboard_llErrorContainer).getVisibility());
        List<View> extras = children(view, R.id.scan_dashboard_llExtraContainer);
        assertEquals(1, extras.size());
        // The unpowered flag adds one extra stripe.
        assertEquals("Device not powered", text(extras.get(0), R.id.extra_stripe_txtHeadline));
        // The start/stop button is hidden here, while the powered detec4 of the first test shows
        // it.
        assertEquals(View.GONE, view.findViewById(R.id.scan_dashboard_fabStartStop).getVisibility());
    }

    @Test
    public void aDashboardRestoredInANewProcessShowsItsHeader() throws Exception {
        String id = store("gate", true, new ScanData().put(HOST, "DeviceType", "detem").put(HOST, "NumberOfBeams", 2).put(HOST, "BeamSeparation", 500));
        Intent intent = AppComponent.getInstance().errorIntentFactory().createDocumentIntent(RuntimeEnvironment.getApplication(), id);
        ActivityController<ScanDashboardView> before = Robolectric.buildActivity(ScanDashboardView.class, intent).setup();
        idle();
        Bundle state = new Bundle();
        // Follows the order Android uses when a process is killed in the background: pause, save
        // state, stop, destroy.
        before.pause().saveInstanceState(state).stop().destroy();
        // the new process starts without the static fields of the old one
        Field deviceType = ScanDashboardHeaderFragmentView.class.getDeclaredField("deviceType");
        deviceType.setAccessible(true);
        // deviceType is static, so set gets null as its target; clearing it makes the restored
        // header rely on saved state or stored data.
        deviceType.set(null, null);

        // setup(state) hands the saved bundle to the new activity, as Android does when it
        // recreates the screen in a new process.
        ScanDashboardView view = Robolectric.buildActivity(ScanDashboardView.class, intent).setup(state).get();
        idle();
        List<View> headers = children(view, R.id.fragment_scan_dashboard_header_content);
        assertEquals(1, headers.size());
        assertEquals("500 mm", text(headers.get(0), R.id.scan_dashboard_header_txtFirst));
    }

    @Test
    public void showsTheHeaderOfAScanGridAndSharesItsReportThroughTheProviders() throws Exception {
        // Thirty-two protective field entries of 1000 each.
        Integer[] protective = new Integer[32];
        Arrays.fill(protective, 1000);
        // SupplyVoltage 2.5 is the value that is shown as "Powered over USB" in the header.
        String id = store("grid", true, new ScanData().put(HOST, "DeviceType", "scangrid").put(HOST, "TypeKey", "SG-T").put(HOST, "SerialNumber", "22222222")
                .put(HOST, "SupplyVoltage", 2.5).put(HOST, "Temperature", 31.5).put(HOST, "ProtectiveField", Arrays.asList(protective)));
        ScanDashboardView view = open(id);

        View header = children(view, R.id.fragment_scan_dashboard_header_content).get(0);
        assertEquals(Arrays.asList("Type code", "SG-T", "22222222", "Powered over USB", "31.5 °C"), Arrays.asList(
                text(header, R.id.scan_dashboard_header_txtFirstLabel), text(header, R.id.scan_dashboard_header_txtFirst),
                text(header, R.id.scan_dashboard_header_txtSecond), text(header, R.id.scan_dashboard_header_txtThird),
                text(header, R.id.scan_dashboard_header_txtFourth)));

        // Share starts a chooser whose EXTRA_INTENT holds the actual send intent with the PDF URI.
        shadowOf(view).clickMenuItem(R.id.scan_dashboard_menu_share);
        Intent chooser = shadowOf(view).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.galrivio.safetyassistant.fileprovider", shared.getAuthority());

        ContentResolver resolver = view.getContentResolver();
        // The report is read back from the cache directory's reports folder, named after the scan
        // id.
        File pdf = new File(new File(view.getCacheDir(), "reports"), id + ".pdf");
        // The same file is addressed through PDFReportContentProvider to check its MIME type, its
        // size column and its content.
        Uri report = PDFReportContentProvider.buildUriForFile(pdf);
        assertEquals("application/pdf", resolver.getType(report));
        try (Cursor cursor = resolver.query(report, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(pdf.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
        byte[] served;
        try (InputStream in = resolver.openInputStream(report)) {
            served = in.readAllBytes();
        }
        // ISO-8859-1 maps each byte to exactly one character, so the binary PDF survives as a
        // string the regex can search.
        String text = new String(served, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // Finds the PDF page tree and captures its /Count, which must show at least one page.
        Matcher pages = Pattern.compile("/Type /Pages /Kids \\[[^]]*] /Count (\\d+)").matcher(text);
        assertTrue(pages.find());
        assertTrue(Integer.parseInt(pages.group(1)) > 0);
    }

    @Test
    public void deletingReturnsToTheMainListWithoutTheScan() throws Exception {
        // A second scan lets the list count fall from 2 to 1, showing only the deleted scan left
        // the list.
        store("other", true, new ScanData().put(HOST, "DeviceType", "detem"));
        String id = store("to delete", true, new ScanData().put(HOST, "DeviceType", "detem"));
        // Starts from the splash screen so the main list is reached as in normal use.
        Activity splash = StartScreenshotTest.launch();
        splash.findViewById(R.id.splashscreen_content).performClick();
        MainView main = Robolectric.buildActivity(MainView.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.main_rclrLatestScans);
        assertEquals(2, list.getAdapter().getItemCount());

        // Rows are matched by name because the list order of the two scans is not fixed by the
        // test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if ("to delete".equals(text(list.getChildAt(i), R.id.listitem_latest_scan_txtName))) {
                list.getChildAt(i).performClick();
            }
        }
        // The dashboard is opened for a result, which is what lets the main list learn of the
        // deletion later.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ScanDashboardView view = Robolectric.buildActivity(ScanDashboardView.class, open).setup().get();
        idle();
        shadowOf(view).clickMenuItem(R.id.scan_dashboard_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(repository.get(id));
        assertTrue(view.isFinishing());
        assertEquals(MainView.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        // Passes the dashboard's result code and intent back to the main view, which then reloads
        // its list.
        shadowOf(main).receiveResult(open, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void finishesWithoutADocId() {
        // An empty intent carries no document id, so the dashboard finishes during setup.
        ScanDashboardView view = Robolectric.buildActivity(ScanDashboardView.class, new Intent()).setup().get();
        assertTrue(view.isFinishing());
    }
}
