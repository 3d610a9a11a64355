/*
 * Tests the beam status screens of three device types, each opened by following the dashboard's
 * beam_status link with DashboardLinks.follow. The open helper builds ScanData from alternating
 * name and value arguments, saves the scan and returns the window's root view. The fixed screen
 * qualifiers give the same layout sizes on every run, and native graphics mode makes draw produce
 * real pixels, so the pixel checks compare actual colours. Tests cover the per-beam list of a
 * detec4, the beam texts of a detem with two and three beams, and the status fields and coloured
 * beam lengths of a scangrid.
 */
package com.galrivio.safetyassistant.presentation.scanbeamstatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.presentation.DashboardLinks;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScanBeamStatusViewTest {

    /**
     * Reads the text of a TextView found under root; it throws if the id is absent or names
     * another view type.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Stores a scan of the receiver's variables and opens its beam status from its dashboard.
     */
    private static View open(String type, Object... variables) throws Exception {
        // Every scan gets its device type first; the variables are added after it under the same
        // "receiver_host" entry.
        ScanData data = new ScanData().put("receiver_host", "DeviceType", type);
        // Arguments are taken in pairs: a name at even index, its value at the next. An odd count
        // throws ArrayIndexOutOfBoundsException at variables[i + 1].
        for (int i = 0; i < variables.length; i += 2) {
            data.put("receiver_host", (String) variables[i], variables[i + 1]);
        }
        ScanDocument scan = new ScanDocument(null, "scan", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        scan.setScanData(data);
        String docId = AppComponent.getInstance().scanRepository().save(scan);
        // The decor view is the window root, so findViewById in the tests searches the whole
        // screen.
        return DashboardLinks.follow(docId, DashboardLink.beam_status, ScanBeamStatusView.class).get().getWindow().getDecorView();
    }

    @Test
    public void listsTheBeamsOfADetec4() throws Exception {
        View view = open("detec4", "BeamStates", new JSONArray(Arrays.asList("free", "interrupted", "weak")));
        RecyclerView beams = view.findViewById(R.id.beam_status_rclrBeams);
        assertEquals(3, beams.getChildCount());
        // Row index 1 is labelled "Beam 2", so beams are numbered from one.
        assertEquals("Beam 2", text(beams.getChildAt(1), R.id.listitem_beam_status_txtBeam));
        assertEquals("Interrupted", text(beams.getChildAt(1), R.id.listitem_beam_status_txtState));
        assertEquals("Weak signal", text(beams.getChildAt(2), R.id.listitem_beam_status_txtState));

        // each beam's colour on the track beside its row
        View track = view.findViewById(R.id.scan_beam_status_viewBeamTrack);
        // A bitmap the track's size receives its drawing, so its colour can be read at any point.
        Bitmap bitmap = Bitmap.createBitmap(track.getWidth(), track.getHeight(), Bitmap.Config.ARGB_8888);
        track.draw(new Canvas(bitmap));
        for (int i = 0; i < 3; i++) {
            View row = beams.getChildAt(i);
            // The sample point is the track's horizontal middle at the row's vertical middle. The
            // y value adds the row's top inside the list to the list's top and subtracts the
            // track's top, which gives track coordinates when list and track share one parent.
            assertEquals(((TextView) row.findViewById(R.id.listitem_beam_status_txtState)).getCurrentTextColor(),
                    bitmap.getPixel(track.getWidth() / 2, beams.getTop() + row.getTop() + row.getHeight() / 2 - track.getTop()));
        }
    }

    @Test
    public void showsTheSignalOfEachDetemBeam() throws Exception {
        View two = open("detem", "BeamStates", new JSONArray(Arrays.asList("free", "interrupted")));
        // With two beams the two-beam texts show and the four-beam ones are hidden.
        assertEquals(View.VISIBLE, two.findViewById(R.id.detem_beam_status_txtBeam1of2).getVisibility());
        assertEquals(View.GONE, two.findViewById(R.id.detem_beam_status_txtBeam1of4).getVisibility());
        assertEquals("Good signal", text(two, R.id.detem_beam_status_txtBeam1of2));
        // An "interrupted" beam is shown as "No signal" and a "free" one as "Good signal".
        assertEquals("No signal", text(two, R.id.detem_beam_status_txtBeam2of2));

        // three beams are shown on the four-beam picture, the fourth without a signal
        View three = open("detem", "BeamStates", new JSONArray(Arrays.asList("weak", "free", "free")));
        assertEquals(View.VISIBLE, three.findViewById(R.id.detem_beam_status_txtBeam4of4).getVisibility());
        assertEquals("Weak signal", text(three, R.id.detem_beam_status_txtBeam1of4));
        assertEquals("No signal", text(three, R.id.detem_beam_status_txtBeam4of4));
    }

    @Test
    public void showsTheStatusFieldsAndBeamLengthsOfAScanGrid() throws Exception {
        // Fields are passed as name/value pairs; three input pins include a null, and each field
        // list has one entry per beam.
        View view = open("scangrid", "CurrentFieldSet", 1, "OssdActive", true, "WarningOutputActive", false,
                "ProtectiveFieldFree", true, "WarningFieldFree", false, "InputPins", new JSONArray(Arrays.asList(true, false, null)),
                "ProtectiveField", new JSONArray(Arrays.asList(500, 500, 500)), "WarningField", new JSONArray(Arrays.asList(1000, 1000, 1000)),
                "BeamLengths", new JSONArray(Arrays.asList(400, 800, 1200)));
        // The stored field set 1 is displayed as "2".
        assertEquals("2", text(view, R.id.scangrid_beam_status_txtCurrentFieldSet));
        assertEquals("On", text(view, R.id.scangrid_beam_status_txtOSSD));
        assertEquals("Off", text(view, R.id.scangrid_beam_status_txtWarningOutput));
        assertEquals("Free", text(view, R.id.scangrid_beam_status_txtProtectiveField));
        assertEquals("Interrupted", text(view, R.id.scangrid_beam_status_txtWarningField));
        View pins = view.findViewById(R.id.scangrid_beam_status_llInputPinListContainer);
        assertEquals("Active", text(((ViewGroup) pins).getChildAt(0), R.id.listitem_infoblock_key_value_txtValue));
        // Pin value true shows "Active"; the null third pin shows "n/a".
        assertEquals("n/a", text(((ViewGroup) pins).getChildAt(2), R.id.listitem_infoblock_key_value_txtValue));

        // each beam's length, red inside the protective field, yellow inside the warning field, green beyond
        TableLayout table = view.findViewById(R.id.scangrid_beam_status_tlBeamList);
        // Expected colours per row. Lengths 400, 800 and 1200 against a protective field of 500
        // and a warning field of 1000 give: 400 within 500 red, 800 within 1000 yellow, 1200
        // beyond green.
        int[] colors = {R.color.colorFailure, R.color.colorWarning, R.color.colorSuccess};
        for (int i = 0; i < 3; i++) {
            TextView length = ((TableRow) table.getChildAt(i)).findViewById(R.id.table_row_beam_status_list_length);
            // 400 * (i + 1) gives 400, 800 and 1200, the stored beam lengths in row order.
            assertEquals(String.valueOf(400 * (i + 1)), length.getText().toString());
            assertEquals(ContextCompat.getColor(view.getContext(), colors[i]), length.getCurrentTextColor());
        }

        View preview = view.findViewById(R.id.beampreviewview);
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        // No assertion follows; the test passes here as long as drawing the preview does not
        // throw.
        preview.draw(new Canvas(bitmap));
    }
}
