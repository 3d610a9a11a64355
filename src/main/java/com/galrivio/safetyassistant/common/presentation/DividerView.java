/*
 * Custom view that draws one dashed line through its centre: horizontal when its style equals
 * defaultStyle, vertical otherwise. The constructor reads colour, dash sizes and style from styled
 * attributes and builds a single Paint that onDraw reuses. defaultStyle is a mutable static, so
 * changing it alters both the fallback for new views and the comparison made in onDraw for
 * existing ones.
 */
package com.galrivio.safetyassistant.common.presentation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrivio.safetyassistant.StyleableAttrs;

public class DividerView extends View {
    private Paint paint;

    private int style = 0;

    public static int defaultStyle = 0;

    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Create needed paint attributes for the dash'd line
        int dashHeight;
        int dashWidth;
        int dashGap;
        int dashColor;

        // Indices 0 to 4 are positions in StyleableAttrs.DIVIDER_VIEW. Recycling in finally
        // releases the array even if a read throws.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.DIVIDER_VIEW, 0, 0);

        try {
            dashHeight = ta.getDimensionPixelSize(1, 5);
            dashWidth = ta.getDimensionPixelSize(2, 5);
            dashGap = ta.getDimensionPixelSize(3, 3);
            dashColor = ta.getColor(0, 0xff000000);
            style = ta.getInt(4, defaultStyle);
        } finally {
            ta.recycle();
        }

        //Get the default paint
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(dashColor);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke thickness comes from dashGap, and the dash interval pairs dashWidth (drawn
        // length) with dashHeight (skipped length). With the defaults this gives 5px dashes, 5px
        // spaces and a 3px thick line.
        paint.setStrokeWidth(dashGap);
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashHeight}, 0));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float startX;
        float startY;
        float stopX;
        float stopY;

        // For a 100x10 view in the default style, the line runs from (0,5) to (100,5).
        if (style == defaultStyle) {
            startY = getHeight() * 0.5f;
            startX = 0;
            stopY = startY;
            stopX = getWidth();
        } else {
            startX = getWidth() * 0.5f;
            startY = 0;
            stopY = getHeight();
            stopX = startX;

        }

        //print the line
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }
}
