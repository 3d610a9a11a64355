/*
 * Checks the screen that lists a stored scan's logged device errors, driven through the real app
 * graph under Robolectric. Each test saves a scan into the app-wide repository, opens the screen
 * by following the dashboard's error-history link, then reads the list's rows or clicks them. A
 * tap starts the details activity, which the test builds from the captured intent. A delete writes
 * through to the stored scan, and the dashboard re-reads it on return. The remaining tests cover
 * scroll state across recreation and the empty state.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.ScanRepository;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.presentation.DashboardLinks;
import com.galrivio.safetyassistant.presentation.devicenotificationdetails.DeviceNotificationDetailsView;
import com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanErrorHistoryViewTest {

    /**
     * The shared repository singleton, so scans saved here are the ones the screens load, and
     * deletions can be read back from it.
     */
    private final ScanRepository repository = AppComponent.getInstance().scanRepository();

    /**
     * Builds one error entry. Days 2 plus Milliseconds 3_723_000 (1 h 2 min 3 s) give 49 h 02 min
     * 03 s in the details line. Info2 is never set.
     */
    private static JSONObject error(long code, String level, int powerUps) throws Exception {
        return new JSONObject().put("Code", code).put("Level", level).put("PowerUpCounter", powerUps).put("Days", 2).put("Milliseconds", 3_723_000)
                .put("Info1", 7).put("Info3", 9);
    }

    private String store(JSONArray receiverErrors) throws Exception {
        ScanDocument scan = new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        // Errors go only under receiver_host, while sender_host gets just a serial number, so the
        // screen shows two device tabs.
        scan.setScanData(new ScanData().put("receiver_host", "DeviceType", "detem").put("receiver_host", ScanData.ERRORS, receiverErrors)
                .put("sender_host", "SerialNumber", "2"));
        // The returned document id is what the link and the later repository lookups use.
        return repository.save(scan);
    }

    private static ActivityController<ScanErrorHistoryView> open(String docId) {
        // Returns the controller rather than the activity so a test can recreate it.
        return DashboardLinks.follow(docId, DashboardLink.error_history, ScanErrorHistoryView.class);
    }

    private static RecyclerView errorList(ScanErrorHistoryView view) {
        // The first fragment is the page on show, which is the receiver tab here.
        return view.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.scan_error_history_fragment_rclrErrors);
    }

    private static List<String> headlines(RecyclerView list) {
        List<String> headlines = new ArrayList<>();
        // getChildCount counts only the rows laid out on screen, not every adapter item, so the
        // result covers the visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            headlines.add(((TextView) list.getChildAt(i).findViewById(R.id.listitem_error_history_txtHeadline)).getText().toString());
        }
        return headlines;
    }

    @Test
    public void listsTheErrorsPerDeviceOpensOneAndDeletes() throws Exception {
        String docId = store(new JSONArray().put(error(0x0001, "error", 5)).put(error(0x4711, "warning", 6)));
        ScanErrorHistoryView view = open(docId).get();

        TabLayout tabs = view.findViewById(R.id.tabbed_scan_tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Receiver", tabs.getTabAt(0).getText().toString());
        assertEquals("Sender", tabs.getTabAt(1).getText().toString());
        RecyclerView list = errorList(view);
        // Code 0x0001 shows a text headline, while 0x4711 shows only its code as eight hex digits.
        assertEquals(List.of("Object in the protective field at start-up", "0x00004711"), headlines(list));
        // Row 1 is the second error: PowerUpCounter 6, and 2 days plus 3_723_000 ms, that is 48 h
        // + 1 h 2 min 3 s.
        assertEquals("Power-up 6, after 49 h 02 min 03 s",
                ((TextView) list.getChildAt(1).findViewById(R.id.listitem_error_history_txtDetails)).getText().toString());

        // a tap opens the entry's details
        list.getChildAt(0).performClick();
        // Robolectric does not launch the started activity, so it is built by hand from the
        // captured intent.
        Intent details = shadowOf(view).getNextStartedActivity();
        assertEquals(DeviceNotificationDetailsView.class.getName(), details.getComponent().getClassName());
        DeviceNotificationDetailsView detailsView = Robolectric.buildActivity(DeviceNotificationDetailsView.class, details).setup().get();
        assertEquals("0x00000001", ((TextView) detailsView.findViewById(R.id.error_details_txtErrorCode)).getText().toString());
        assertEquals("Clear the protective field and restart the device.",
                ((TextView) detailsView.findViewById(R.id.error_details_txtTroubleshooting)).getText().toString());
        assertEquals("5", ((TextView) detailsView.findViewById(R.id.error_details_txtPowerUpCount)).getText().toString());
        assertEquals("7", ((TextView) detailsView.findViewById(R.id.error_details_txtInfo1Content)).getText().toString());
        // The dash appears because error() never sets Info2.
        assertEquals("-", ((TextView) detailsView.findViewById(R.id.error_details_txtInfo2Content)).getText().toString());

        // deleting the entry removes it from the stored scan
        list.getChildAt(0).findViewById(R.id.listitem_error_history_btnDelete).performClick();
        // Runs the pending main-looper tasks, so the deletion has reached the repository and the
        // list before either is checked.
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray stored = repository.get(docId).getScanData().getArray("receiver_host", ScanData.ERRORS);
        assertEquals(1, stored.length());
        assertEquals(0x4711, stored.getJSONObject(0).getLong("Code"));
        // The visible list must drop the row as well, not only the stored data.
        assertEquals(List.of("0x00004711"), headlines(list));

        // the details of the deleted entry say it is gone
        DeviceNotificationDetailsView gone = Robolectric.buildActivity(DeviceNotificationDetailsView.class, details).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gone.getString(R.string.error_details_error_no_error_present), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral button must close the details activity, not just the dialog.
        assertTrue(gone.isFinishing());
    }

    @Test
    public void theDashboardShowsTheScanWithoutTheDeletedErrorOnReturn() throws Exception {
        String docId = store(new JSONArray().put(error(0x0001, "error", 5)));
        // The dashboard is opened directly from a document intent for the stored scan.
        ActivityController<ScanDashboardView> dashboard = Robolectric.buildActivity(ScanDashboardView.class,
                AppComponent.getInstance().errorIntentFactory().createDocumentIntent(RuntimeEnvironment.getApplication(), docId)).setup();
        assertEquals(View.VISIBLE, dashboard.get().findViewById(R.id.scan_dashboard_llErrorContainer).getVisibility());
        // Stopping the dashboard stands for leaving it while the history screen sits on top.
        dashboard.pause().stop();

        ScanErrorHistoryView view = open(docId).get();
        errorList(view).getChildAt(0).findViewById(R.id.listitem_error_history_btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.onBackPressed();
        // The restart and resume path must reload the scan. GONE proves the deleted error is no
        // longer counted.
        dashboard.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dashboard.get().findViewById(R.id.scan_dashboard_llErrorContainer).getVisibility());
    }

    @Test
    public void keepsTheScrollPositionWhenRecreated() throws Exception {
        JSONArray errors = new JSONArray();
        // 40 entries overflow the screen, so scrolling moves the first visible row.
        for (int i = 0; i < 40; i++) {
            errors.put(error(0x100 + i, "warning", i));
        }
        ActivityController<ScanErrorHistoryView> controller = open(store(errors));
        RecyclerView list = errorList(controller.get());
        list.scrollToPosition(30);
        shadowOf(Looper.getMainLooper()).idle();
        int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
        // Guards against a list that never scrolled, which would make the comparison after
        // recreation pass trivially.
        assertTrue(first > 0);

        // Destroys and rebuilds the activity and its fragments, so the position must come back
        // from saved state.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recreated = errorList(controller.get());
        assertEquals(first, ((LinearLayoutManager) recreated.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void saysSoWhenADeviceLoggedNoErrors() throws Exception {
        // An empty error array, as opposed to a missing key.
        ScanErrorHistoryView view = open(store(new JSONArray())).get();
        View page = view.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.scan_error_history_fragment_txtNoErrorsAvailable).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.scan_error_history_fragment_rclrErrors).getVisibility());
    }
}
