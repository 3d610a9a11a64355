/*
 * Robolectric tests of the device information screen, reached the way a user reaches it. store
 * saves a ScanDocument with a power flag and ScanData through the app's repository and returns its
 * id. openFromDashboard opens that scan's dashboard, clicks the link labelled "Device information"
 * and starts InfoBlockView with the intent the click produced. rows and texts read the key/value
 * rows of the pager page shown. tap sends a touch pair to one row, so each test can check which
 * screen a row ending in › starts and with which extras.
 */
package com.galrivio.safetyassistant.presentation.infoblock;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.navigation.IntentExtras;
import com.galrivio.safetyassistant.presentation.scandashboard.ScanDashboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoBlockViewTest {

    private static String store(Boolean powered, ScanData data) throws Exception {
        // The document has a null id, the name "scan", creation time 1000, the done state and an
        // empty list.
        ScanDocument scan = new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        scan.setPoweredDevice(powered);
        scan.setScanData(data);
        // The id returned by save is what the dashboard intent and the later extras are checked
        // against.
        return AppComponent.getInstance().scanRepository().save(scan);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the scan's dashboard and follows its device information link.
     */
    private static InfoBlockView openFromDashboard(String docId) {
        Intent intent = AppComponent.getInstance().errorIntentFactory().createDocumentIntent(RuntimeEnvironment.getApplication(), docId);
        ScanDashboardView dashboard = Robolectric.buildActivity(ScanDashboardView.class, intent).setup().get();
        // Idling lets the dashboard fill its link list before the loop reads it.
        idle();
        ViewGroup links = dashboard.findViewById(R.id.scan_dashboard_llLinkListContainer);
        for (int i = 0; i < links.getChildCount(); i++) {
            TextView label = links.getChildAt(i).findViewById(R.id.scan_dashboard_link_txtLabel);
            // The match is on the displayed English label text. Every matching link is clicked,
            // since the loop does not stop at the first.
            if (label.getText().toString().equals("Device information")) {
                label.performClick();
            }
        }
        // The intent the link click started becomes the InfoBlockView's launch intent, as it would
        // be on a device.
        InfoBlockView view = Robolectric.buildActivity(InfoBlockView.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
        return view;
    }

    private static RecyclerView rows(InfoBlockView view) {
        ViewPager pager = view.findViewById(R.id.tabbed_scan_viewPager);
        // The view is taken from the pager child at the current item's index, which is the first
        // page when the screen opens.
        return pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.listitem_infoblock_fragment_rclrContent);
    }

    private static List<String> texts(RecyclerView rows) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each entry is key, a space, then value, for example "SerialNumber 12345678". A
            // navigation row reads like "System plug ›".
            texts.add(((TextView) row.findViewById(R.id.listitem_infoblock_key_value_txtKey)).getText() + " "
                    + ((TextView) row.findViewById(R.id.listitem_infoblock_key_value_txtValue)).getText());
        }
        return texts;
    }

    /**
     * The down and up events land 5 px inside the row's top-left corner, 10 ms apart. They go
     * through the RecyclerView's own touch dispatch, so listeners on the list, not only on the
     * row, see a tap.
     */
    private static void tap(RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
    }

    @Test
    public void showsTheDevicesOfADetec4AndOpensItsSystemPlug() throws Exception {
        // Data under both receiver_host and sender_host gives the screen two pages. The receiver's
        // Errors entry is an empty list.
        String docId = store(true, new ScanData().put("receiver_host", "DeviceType", "detec4").put("receiver_host", "SerialNumber", "12345678")
                .put("receiver_host", "Errors", List.of()).put("sender_host", "SerialNumber", "12345679"));
        InfoBlockView view = openFromDashboard(docId);

        assertEquals("Device information", view.getSupportActionBar().getTitle());
        ViewPager pager = view.findViewById(R.id.tabbed_scan_viewPager);
        // Page titles follow the two hosts in order: receiver first, then sender.
        assertEquals(List.of("Receiver", "Sender"), List.of(pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1)));
        assertEquals(View.VISIBLE, view.findViewById(R.id.tabbed_scan_tabLayout).getVisibility());
        RecyclerView rows = rows(view);
        // The empty Errors list produces no row, and the System plug link follows the two
        // key/value rows.
        assertEquals(List.of("DeviceType detec4", "SerialNumber 12345678", "System plug ›"), texts(rows));

        // Position 2 is the third row, the "System plug ›" link.
        tap(rows, 2);
        Intent systemPlug = shadowOf(view).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.dipswitch.systemplug.SystemplugView", systemPlug.getComponent().getClassName());
        // The device id extra carries the scan's document id.
        assertEquals(docId, systemPlug.getStringExtra(IntentExtras.INTENT_EXTRA_DEVICE_ID));
    }

    @Test
    public void opensTheFieldSetsOfAScanGridAndTellsOfAnUnpoweredDevice() throws Exception {
        // The same immutable field set map is used twice, giving two entries.
        Map<String, Object> fieldSet = Map.of("ProtectiveField", List.of(100, 200));
        // Only receiver_host is filled, so there is a single page and the tab strip is expected to
        // be hidden.
        String docId = store(false, new ScanData().put("receiver_host", "DeviceType", "scangrid")
                .put("receiver_host", "FieldSets", List.of(fieldSet, fieldSet)));
        InfoBlockView view = openFromDashboard(docId);

        assertEquals(View.GONE, view.findViewById(R.id.tabbed_scan_tabLayout).getVisibility());
        ViewPager pager = view.findViewById(R.id.tabbed_scan_viewPager);
        // With powered set to false, the first page's extra container is expected to be visible.
        assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.listitem_infoblock_fragment_llExtraContainer).getVisibility());
        RecyclerView rows = rows(view);
        assertEquals(List.of("DeviceType scangrid", "Field set 1 ›", "Field set 2 ›"), texts(rows));

        // Row 2 is "Field set 2 ›", after DeviceType and "Field set 1 ›".
        tap(rows, 2);
        Intent fieldSetScreen = shadowOf(view).getNextStartedActivity();
        assertEquals("com.galrivio.safetyassistant.presentation.scangridfieldset.ScangridFieldSetView", fieldSetScreen.getComponent().getClassName());
        // The position extra is zero-based within FieldSets: the second field set gives 1, not the
        // row index 2.
        assertEquals(1, fieldSetScreen.getIntExtra(IntentExtras.EXTRA_POSITION, -1));
        // The device type extra matches the name store gives the document, "scan", not the
        // DeviceType value "scangrid".
        assertEquals("scan", fieldSetScreen.getStringExtra(IntentExtras.EXTRA_DEVICE_TYPE));
    }
}
