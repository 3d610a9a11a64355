/*
 * Draws the scan grid debug screen's field view into a bitmap, reads the scale and origin the view
 * prints into its debug text while drawing, and uses them to map points in millimetres to pixels.
 * It checks that hiding the larger fields zooms in, that a point inside the remaining field is
 * drawn reddish while a point outside it is grey, and that every drawing option can be switched
 * without the drawing failing.
 */
package com.galrivio.safetyassistant.presentation.debugscangrid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivityDebugScanGridTest {

    private ActivityDebugScanGrid activity;
    private Bitmap bitmap;

    /**
     * Draws the FieldView and reads its scale and origin from the debug text it writes while drawing.
     */
    private float[] draw() {
        // The idle lets the layout pass finish, so the field view has its final size before a
        // bitmap of that size is made; createBitmap throws if width or height is zero.
        shadowOf(Looper.getMainLooper()).idle();
        View fieldView = activity.findViewById(R.id.fieldview);
        bitmap = Bitmap.createBitmap(fieldView.getWidth(), fieldView.getHeight(), Bitmap.Config.ARGB_8888);
        fieldView.draw(new Canvas(bitmap));
        // The debug text is read after draw because the view writes it during drawing; before that
        // it would show the previous state.
        String info = ((TextView) activity.findViewById(R.id.txtDebug)).getText().toString();
        Matcher origin = Pattern.compile("originx = (\\S+) originy = (\\S+) mm").matcher(info);
        Matcher scale = Pattern.compile("factor_px_per_mm = (\\S+)").matcher(info);
        // The whole debug text is the failure message, so a format change shows what the view
        // wrote instead.
        assertTrue(info, origin.find() && scale.find());
        // Returns {px per mm, origin x in mm, origin y in mm}, which pixelAt expects in this
        // order.
        return new float[]{Float.parseFloat(scale.group(1)), Float.parseFloat(origin.group(1)), Float.parseFloat(origin.group(2))};
    }

    /**
     * The colour at a grid point (mm, y up; the beams start at (0, 27.65)).
     */
    private int pixelAt(float[] view, float x, float y) {
        // The y axis is flipped because bitmap rows grow downwards: with scale 2 and origin (-100,
        // 300), the point (0, 127) maps to pixel (200, 346); the int casts truncate, and getPixel
        // throws for a point outside the bitmap.
        return bitmap.getPixel((int) ((x - view[1]) * view[0]), (int) ((view[2] - y) * view[0]));
    }

    @Test
    public void drawsTheDemoFieldsAndFollowsTheCheckboxes() {
        // The activity is started without an intent.
        activity = Robolectric.buildActivity(ActivityDebugScanGrid.class).setup().get();
        float[] all = draw();
        // A scale of zero or less would map every point to the same pixel, making the pixel checks
        // below meaningless.
        assertTrue(all[0] > 0);

        // without the 650 mm warning box the view fits the smaller fields, larger
        activity.findViewById(R.id.chkFieldWarn).performClick();
        // The status box is also switched, so that only the smaller protection fields are left in
        // view.
        activity.findViewById(R.id.chkFieldStatus).performClick();
        float[] protection = draw();
        assertTrue(protection[0] > all[0]);
        int inside = pixelAt(protection, 0, 127);
        int outside = pixelAt(protection, 0, 300);
        // Inside the protection field red must exceed green by more than 60, a clear red tint.
        assertTrue(Integer.toHexString(inside), Color.red(inside) > Color.green(inside) + 60);
        // Outside any field red and green stay within 20 of each other, which rules out the
        // field's red tint.
        assertTrue(Integer.toHexString(outside), Math.abs(Color.red(outside) - Color.green(outside)) < 20);

        // every drawing option draws
        for (int id : new int[]{R.id.chkFieldWarn, R.id.chkFieldStatus, R.id.chkDefinedAreas, R.id.chkStatusBeamPoints,
                R.id.chkDebugViewFields, R.id.chkDebugView, R.id.chkOverwriteFieldColors, R.id.chkBackgroundColorOverwrite, R.id.chkGrid}) {
            // Each click toggles its option, so warn and status, switched off above, are switched
            // on again here.
            activity.findViewById(id).performClick();
        }
        // Only drawing and reading the debug text are checked after the loop; the returned values
        // are not used.
        draw();
        // the debug frame is shared by all FieldViews
        activity.findViewById(R.id.chkDebugView).performClick();
    }
}
