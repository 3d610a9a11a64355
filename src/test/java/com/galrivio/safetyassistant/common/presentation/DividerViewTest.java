/*
 * Draws a DividerView, built from code with attributes for colour, dash sizes, gap and
 * orientation, into a bitmap and checks single pixels to see that dashes run along the chosen
 * direction in the chosen colour.
 */
package com.galrivio.safetyassistant.common.presentation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.galrivio.dataexmachina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DividerViewTest {

    /**
     * The view is constructed directly with a built AttributeSet instead of being inflated, so the
     * five attributes below are its only configuration.
     */
    private static Bitmap draw(String style, int width, int height) {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dividerViewColor, "#FF0000FF")
                .addAttribute(R.attr.dividerViewDashWidth, "10px")
                .addAttribute(R.attr.dividerViewDashHeight, "10px")
                .addAttribute(R.attr.dividerViewGap, "4px")
                .addAttribute(R.attr.dividerViewStyle, style)
                .build();
        // Only the application context is needed; no activity or window is involved.
        View divider = new DividerView(RuntimeEnvironment.getApplication(), attrs);
        // layout without measure is enough here: it sets the view's width and height, which the
        // drawing reads, while a view that is never laid out has size zero.
        divider.layout(0, 0, width, height);
        // A new ARGB_8888 bitmap starts fully transparent, which is what the TRANSPARENT
        // assertions rely on for every pixel the divider does not paint.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        divider.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * With 10 px dashes and 10 px gaps, x = 5 falls in the first dash [0, 10) and x = 15 in the
     * first gap [10, 20).
     */
    @Test
    public void drawsDashesInItsColourAlongItsStyle() {
        // dashes of 10 px with gaps of 10 px, 4 px thick, through the middle
        Bitmap horizontal = draw("horizontal", 100, 10);
        assertEquals(Color.BLUE, horizontal.getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, horizontal.getPixel(15, 5));
        // Row 0 is the top edge of a 10 px tall view, outside the 4 px thick line in the middle,
        // so it must stay empty.
        assertEquals(Color.TRANSPARENT, horizontal.getPixel(5, 0));

        Bitmap vertical = draw("vertical", 10, 100);
        // Along y the same period of 20 px applies: y = 25 is in the second dash [20, 30) and y =
        // 35 in the gap after it [30, 40).
        assertEquals(Color.BLUE, vertical.getPixel(5, 25));
        assertEquals(Color.TRANSPARENT, vertical.getPixel(5, 35));
    }
}
