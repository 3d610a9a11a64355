/*
 * Checks the screen that shows one field set of a stored scanGrid scan, opened through the same
 * intent the info blocks use. Each test stores a scan whose receiver carries a list of field sets.
 * It opens the set at a given position and reads the beam table row by row, turning hidden cells
 * into "-". The screen is laid out at a fixed size with native graphics, so the beam preview can
 * be drawn into a real bitmap.
 */
package com.galrivio.safetyassistant.presentation.scangridfieldset;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.data.documents.model.types.DocumentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The field sets of a stored scanGrid scan, opened as the info blocks open them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScangridFieldSetViewTest {

    /**
     * Example: lengths(3, 100) gives 100, 110, 120.
     */
    private static int[] lengths(int count, int first) {
        int[] lengths = new int[count];
        for (int i = 0; i < count; i++) {
            lengths[i] = first + 10 * i;
        }
        return lengths;
    }

    /**
     * Each map is one field set holding protective and optionally warning lengths. The powered
     * flag is stored on the scan itself.
     */
    private static String store(Boolean powered, List<Map<String, Object>> fieldSets) throws Exception {
        ScanDocument scan = new ScanDocument(null, "grid", 1000, ScanDocument.REQUEST_TODO_STATE_DONE, Collections.emptyList());
        scan.setPoweredDevice(powered);
        scan.setScanData(new ScanData().put("receiver_host", ScanData.DEVICE_TYPE, "scangrid").put("receiver_host", "FieldSets", fieldSets));
        return AppComponent.getInstance().scanRepository().save(scan);
    }

    private static ScangridFieldSetView open(String docId, int position, boolean readOnly) {
        // The position picks the field set, counted from 0.
        Intent intent = AppComponent.getInstance().errorIntentFactory()
                .createScanGridIntent(RuntimeEnvironment.getApplication(), docId, position, DocumentType.scan, readOnly);
        ScangridFieldSetView view = Robolectric.buildActivity(ScangridFieldSetView.class, intent).setup().get();
        // Lets work posted while the screen loads finish before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /**
     * The beam rows of the table: number, protective and warning length, "-" for a hidden cell.
     */
    private static List<String> beams(ScangridFieldSetView view) {
        TableLayout table = view.findViewById(R.id.scangrid_field_set_tlBeamList);
        List<String> rows = new ArrayList<>();
        // Starts at the third child, skipping the two before the beam rows, and reads the first
        // three cells of each row.
        for (int i = 2; i < table.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int c = 0; c < 3; c++) {
                TextView cell = (TextView) ((ViewGroup) table.getChildAt(i)).getChildAt(c);
                // Example: a row with a hidden warning cell reads "2 110 -".
                row.append(c == 0 ? "" : " ").append(cell.getVisibility() == View.VISIBLE ? cell.getText() : "-");
            }
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void showsTheBeamTableAndDrawsTheFields() throws Exception {
        String docId = store(false, List.of(Map.of("ProtectiveField", lengths(32, 200), "WarningField", lengths(32, 500))));
        ScangridFieldSetView view = open(docId, 0, false);

        // The title shows position 0 as set 1.
        assertEquals(view.getString(R.string.sopas_scangrid_field_set_headline_scangrid, 1), view.getTitle().toString());
        List<String> beams = beams(view);
        assertEquals(32, beams.size());
        assertEquals("1 200 500", beams.get(0));
        // Beam 32 is index 31: 200 + 310 = 510 and 500 + 310 = 810.
        assertEquals("32 510 810", beams.get(31));
        assertEquals(View.VISIBLE, view.findViewById(R.id.scangrid_field_set_llExtraContainer).getVisibility());

        View preview = view.findViewById(R.id.viewBeamPreview);
        // The fixed screen qualifiers give the preview a laid-out, non-zero size, which
        // createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        // Nothing is asserted about the pixels; drawing with and without the warning field toggled
        // must just complete.
        view.findViewById(R.id.scangrid_field_set_checkWarningField).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        preview.draw(new Canvas(bitmap));
    }

    @Test
    public void listsOnlyTheFieldsASetHasAndBeamsThatMatch() throws Exception {
        String docId = store(true, List.of(
                Map.of("ProtectiveField", lengths(3, 100)),
                Map.of("ProtectiveField", lengths(3, 100), "WarningField", lengths(2, 300))));

        // A powered scan opened read-only, with a set that has no warning field.
        ScangridFieldSetView protectiveOnly = open(docId, 0, true);
        assertEquals(List.of("1 100 -", "2 110 -", "3 120 -"), beams(protectiveOnly));
        assertEquals(View.GONE, protectiveOnly.findViewById(R.id.scangrid_field_set_tlBeamList_header_warning).getVisibility());
        assertEquals(View.GONE, protectiveOnly.findViewById(R.id.scangrid_field_set_checkWarningField).getVisibility());
        assertEquals(View.GONE, protectiveOnly.findViewById(R.id.scangrid_field_set_llExtraContainer).getVisibility());

        // The warning field lists 2 beams against 3 protective ones, so no rows are shown.
        assertEquals(List.of(), beams(open(docId, 1, false)));
        // Position 2 lies past the two stored sets, so the screen finishes.
        assertTrue(open(docId, 2, false).isFinishing());
    }
}
