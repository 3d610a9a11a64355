/*
 * Checks the screen listing a stored scan's red switching (switch-off) events and the details
 * screen one of them opens. The helper saves a scan with a power-up record built from raw tag
 * bytes, then follows the dashboard's red-switching link. The first test reads the list rows, taps
 * the first, and rebuilds the details activity from the started intent. It then checks that the
 * event's absolute time comes from the power-up record and the event's own offset. The second test
 * covers a scan without events.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.presentation.DashboardLinks;
import com.galrivio.safetyassistant.presentation.redswitchingdetails.RedSwitchingDetailsView;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanRedSwitchingEventsViewTest {

    /**
     * Used both as the scan's time and as the read time of the power-up tag, so the two agree.
     */
    private static final long READ_AT = 1_700_000_000_000L;
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ScanRedSwitchingEventsView open(ScanData data) throws Exception {
        ScanDocument scan = new ScanDocument(null, "scan", READ_AT, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        scan.setScanData(data);
        // read 10 days and 5 s into power-up 12
        byte[] tag = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).putInt(12).putInt(5000).putShort((short) 10).array();
        // The 10 bytes are two 4-byte little-endian ints (counter 12, 5000 ms) and a 2-byte day
        // count of 10, paired here with the read time.
        scan.setPowerUpTime(new NdefPowerUpTime(tag, READ_AT));
        String docId = AppComponent.getInstance().scanRepository().save(scan);

        return DashboardLinks.follow(docId, DashboardLink.red_switching_events, ScanRedSwitchingEventsView.class).get();
    }

    @Test
    public void listsTheEventsAndShowsOneWithItsTime() throws Exception {
        // The first event has PowerUpCounter 12, the same power-up as the tag, so its absolute
        // time can be derived. The second event has no Info fields.
        JSONArray events = new JSONArray()
                .put(new JSONObject().put("Index", 0).put("Code", 0x43201310L).put("PowerUpCounter", 12).put("Days", 8).put("Milliseconds", 60_000)
                        .put("Info1", 4).put("Info2", 17))
                .put(new JSONObject().put("Index", 1).put("Code", 0x12345678L).put("PowerUpCounter", 11).put("Days", 0).put("Milliseconds", 0));
        ScanRedSwitchingEventsView view = open(new ScanData().put("receiver_host", "DeviceType", "detec4")
                .put("receiver_host", ScanData.SWITCH_OFF_EVENTS, events).put("sender_host", "SerialNumber", "1"));

        RecyclerView list = view.findViewById(R.id.scan_red_switching_events_fragment_rclrEvents);
        // Both events fit on screen, so both rows are laid out.
        assertEquals(2, list.getChildCount());
        assertEquals("Protective field interrupted", text(list.getChildAt(0), R.id.listitem_red_switching_event_txtCategory));
        assertEquals("0x43201310", text(list.getChildAt(0), R.id.listitem_red_switching_event_txtEventCode));
        assertEquals("Other switch-off", text(list.getChildAt(1), R.id.listitem_red_switching_event_txtCategory));

        list.getChildAt(0).performClick();
        Intent details = shadowOf(view).getNextStartedActivity();
        View detailsView = Robolectric.buildActivity(RedSwitchingDetailsView.class, details).setup().get().getWindow().getDecorView();
        // power-up 12 began 10 days and 5 s before the scan; the event came 8 days and 1 min into it
        long eventTime = READ_AT - 10 * DAY - 5000 + 8 * DAY + 60_000;
        // The expected value goes through the app's own formatter, so the check does not depend on
        // the test machine's zone or locale.
        assertEquals(DateTimeFormatter.formatTimestamp(eventTime), text(detailsView, R.id.red_switching_details_txtTimestamp));
        assertEquals("An object interrupted a beam of the protective field.", text(detailsView, R.id.red_switching_details_txtCause));
        // the interrupted beam, counted from 1
        assertEquals("Interrupted beam", text(detailsView, R.id.red_switching_details_txtInfo1Label));
        // Info1 is stored as 4 and shown as 5.
        assertEquals("5", text(detailsView, R.id.red_switching_details_txtInfo1));
        assertEquals("17", text(detailsView, R.id.red_switching_details_txtInfo2));
        // The dash appears because Info3 is never set on the event.
        assertEquals("-", text(detailsView, R.id.red_switching_details_txtInfo3));
    }

    @Test
    public void saysSoWhenNoEventsWereLogged() throws Exception {
        // The scan has no switch-off events key at all, not an empty array.
        ScanRedSwitchingEventsView view = open(new ScanData().put("receiver_host", "DeviceType", "scangrid"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.scan_red_switching_events_fragment_txtNoEventsAvailable).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.scan_red_switching_events_fragment_rclrEvents).getVisibility());
    }
}
