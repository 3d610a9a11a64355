/*
 * Draws a list of beams as equal horizontal bands stacked down the drawable's bounds. Each band is
 * filled with the colour BeamStatusAdapter.stateColor gives for that beam's state. One Paint is
 * reused for every band.
 */
package com.galrivio.safetyassistant.ui.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.data.model.scan.device.beam.Beam;
import com.galrivio.safetyassistant.presentation.scanbeamstatus.list.BeamStatusAdapter;

import java.util.List;

/**
 * The beams of a light grid as a track: one segment per beam in the colour of its state, the first
 * beam at the top as in the list beside it.
 */
public class BeamTrackDrawable extends Drawable {

    /**
     * Kept as passed and read on each draw, so later changes to the list show on the next draw.
     */
    private final List<Beam> beams;
    private final Paint paint = new Paint();

    public BeamTrackDrawable(List<Beam> beams) {
        this.beams = beams;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Example: bounds 300 px high with 4 beams give 75 px bands, with beam 2 spanning 150 to
        // 225. Math.max keeps an empty list from dividing by zero, and then nothing is drawn.
        float height = (float) bounds.height() / Math.max(1, beams.size());
        for (int i = 0; i < beams.size(); i++) {
            // The colour resource is resolved against the application context for every band on
            // every draw.
            paint.setColor(ContextCompat.getColor(SafetyAssistantApplication.getAppContext(), BeamStatusAdapter.stateColor(beams.get(i).getState())));
            float top = bounds.top + i * height;
            canvas.drawRect(bounds.left, top, bounds.right, top + height, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
