package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.GridState;

import java.util.Locale;

/**
 * Draws the mm grid behind the fields and the scale in the strip at the top.
 */
public final class GridFactory {

    public enum GridMode {
        NORMAL, PDF_REPORT, OFF
    }

    private static float textSize = 32f;

    private GridFactory() {
    }

    /**
     * The overlay's text fills about two thirds of the reserved strip.
     */
    public static void initGrid(float reservedTop) {
        textSize = reservedTop * 2 / 3;
    }

    /**
     * Keeps the line distance at 1 mm at least, whatever the zoom made of it.
     */
    public static void updateGrid(GridState gridState) {
        gridState.spacing = Math.max(1, gridState.spacing);
    }

    /**
     * Lines every spacing mm over the visible part of the grid; the axes darker.
     */
    public static void drawGrid(Canvas canvas, Paint paint, GridState gridState, GridMode mode) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mode == GridMode.PDF_REPORT ? 0.5f : 1f);
        float step = gridState.spacing;
        float left = gridState.originX;
        float top = gridState.originY;
        for (float x = (float) Math.floor(left / step) * step; x <= left + gridState.widthMm; x += step) {
            paint.setColor(x == 0 ? Color.DKGRAY : Color.LTGRAY);
            float px = (x - left) * gridState.pxPerMm;
            canvas.drawLine(px, 0, px, gridState.height, paint);
        }
        for (float y = (float) Math.ceil(top / step) * step; y >= top - gridState.heightMm; y -= step) {
            paint.setColor(y == 0 ? Color.DKGRAY : Color.LTGRAY);
            float py = (top - y) * gridState.pxPerMm;
            canvas.drawLine(0, py, gridState.width, py, paint);
        }
    }

    /**
     * The scale: a bar one line distance long with its length in mm.
     */
    public static void drawOverlay(Canvas canvas, Paint paint, GridState gridState) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, gridState.width, gridState.reservedTop, paint);
        paint.setColor(Color.BLACK);
        float bar = gridState.spacing * gridState.pxPerMm;
        float y = gridState.reservedTop / 2;
        paint.setStrokeWidth(3f);
        canvas.drawLine(8f, y, 8f + bar, y, paint);
        paint.setTextSize(textSize);
        canvas.drawText(String.format(Locale.US, "%d mm", gridState.spacing), 16f + bar, y + textSize / 3, paint);
    }
}
