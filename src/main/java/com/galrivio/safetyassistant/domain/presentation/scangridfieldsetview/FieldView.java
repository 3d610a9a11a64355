/*
 * Draws a zoomable, pannable millimetre grid with field shapes and a device image, mapping grid
 * millimetres (y upward) to screen pixels through one GridState. Callers add or replace
 * FieldDefinition entries with setField and set their flags and colours, then fitWhenLaidOut runs
 * fitGridToView, which picks a scale so every visible field fits. Pinch and double-tap gestures
 * change zoom and move originX/originY so the touched point stays in place, and scrolling moves
 * the origin. Each onDraw rebuilds pixels-per-mm from zoom, then draws the grid, the fields, the
 * device image and the overlay in that order.
 */
package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.DrawStyles;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldDefinition;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldShape;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.GridShapes;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.GridState;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.FieldFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.drawing.GridFactory.GridMode;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPath;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPoint;

public class FieldView extends View {

    public Paint paint = new Paint();
    /**
     * Static, so this debug setting is shared by every FieldView instance; it also makes the
     * device image translucent and turns on the crosshair markers.
     */
    private static boolean showDebugFrame = false;
    public Rect bounds = new Rect();
    private Drawable deviceDrawable;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Multiplied by baseFactor to give pxPerMm on each draw; clampZoom keeps it between 0.1 and
     * 12, and a fit resets it to 1.
     */
    float zoom = 1.0f;
    float yScale = 1.0f;

    /**
     * focusPoint holds the pinch centre in pixels for the debug crosshair; zoomAnchor holds the
     * same point in grid millimetres, fixed when the gesture starts.
     */
    PointF focusPoint = new PointF();
    PointF zoomAnchor = new PointF();
    PointF doubleTapPoint = new PointF();
    private static boolean showTapMarker = false;

    /**
     * Longest onDraw duration in ms since construction, shown in the info view.
     */
    long maxFrameTime = 0;
    /**
     * Set by fitGridToView so the next draw keeps the pxPerMm computed there.
     */
    boolean needsFit = false;
    /**
     * True from pinch begin to pinch end; scrolling is ignored during that time, so two-finger
     * movement only zooms.
     */
    boolean scaling = false;
    GridState gridState;

    private GridMode gridMode = GridMode.NORMAL;
    private boolean touchEnabled = true;

    TextView infoView;

    public FieldView(Context context) {
        super(context);
        initView(context);
    }

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    // Convert screen → gridstate coordinates
    private PointF screenToGrid(float screenX, float screenY) {
        // Uses the pixel origin and scale stored by the last onDraw, and negates y because grid y
        // grows upward. Example: pxPerMm 2 with originXPx and originYPx both 200 maps screen (200,
        // 50) to grid (0, 75).
        PointF p = new PointF();
        p.x = (screenX - gridState.originXPx) / gridState.pxPerMm;
        p.y = -(screenY - gridState.originYPx) / gridState.pxPerMm;
        return p;
    }

    private void drawShapePath(Canvas canvas, GridPath path) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(DrawStyles.dashEffect);
        paint.setStrokeWidth(2f);

        Path screenPath = new Path();
        screenPath.reset();

        // The first point starts the path and each later point adds a straight segment; the path
        // is never closed.
        for (int i = 0; i < path.points().size(); i++) {
            float x = path.points().get(i).toScreen(gridState).x;
            float y = path.points().get(i).toScreen(gridState).y;
            if (i == 0)
                screenPath.moveTo(x, y);
            else
                screenPath.lineTo(x, y);
        }
        canvas.drawPath(screenPath, paint);
        // Clears the dash effect because the same paint is used by all later drawing in the frame.
        paint.setPathEffect(null);
    }

    private void drawDeviceLayer(Canvas canvas) {
        // The device image is stretched over the grid rectangle from (-80, 55.3) to (80, 0) mm;
        // the pixel bounds are recomputed on every draw so the image follows pan and zoom.
        GridPoint gridTopLeft = new GridPoint(-80, 55.3f);
        GridPoint gridBottomRight = new GridPoint(80, 0);
        GridPoint circleCenter = new GridPoint(-80, 55.3f / 2);
        int left, top, right, bottom;

        // Image opacity
        if (showDebugFrame) {
            // Translucent in debug mode so the grid and fields drawn before it show through.
            deviceDrawable.setAlpha(150);
        } else {
            deviceDrawable.setAlpha(255);
        }

        left = (int) gridTopLeft.toScreen(gridState).x;
        top = (int) gridTopLeft.toScreen(gridState).y;
        right = (int) gridBottomRight.toScreen(gridState).x;
        bottom = (int) gridBottomRight.toScreen(gridState).y;
        deviceDrawable.setBounds(left, top, right, bottom);
        deviceDrawable.draw(canvas);

        if (showDebugFrame) {
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Debug marks over the image: a 22.1 mm circle and a 1 mm dot at GridShapes.center,
            // then a red dot at each GridShapes point.
            FieldFactory.drawCircle(canvas, GridShapes.center(), 22.1f, paint, gridState);

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            FieldFactory.drawCircle(canvas, GridShapes.center(), 1.0f, paint, gridState);
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < GridShapes.points().size(); i++) {
                FieldFactory.drawCircle(canvas, GridShapes.points().get(i), 1.0f, paint, gridState);
            }

        }
    }

    private void drawSectorArc(Canvas canvas, FieldDefinition field) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(DrawStyles.dashEffect);
        paint.setStrokeWidth(2f);
        // A zero radius skips the arc. Otherwise the arc is drawn at radius plus radiusOffset and
        // starts at the negated endAngle of element 31, so the elements list must hold at least 32
        // entries.
        if (field.radius != 0) {
            FieldFactory.drawArc(canvas, field.center,
                    field.radius + field.radiusOffset, -field.elements.get(31).endAngle, -FieldShape.FAN_ANGLE, paint, gridState);
        }
        paint.setPathEffect(null);
    }

    private void clampZoom() {
        // onScale and onDoubleTap clamp before moving the origin, so the origin shift matches the
        // zoom that is actually applied.
        if (zoom < 0.1f) zoom = 0.1f;
        if (zoom > 12.0f) zoom = 12.0f;
    }

    private void drawCrosshair(Canvas canvas, float x, float y) {
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // Draws full-width and full-height lines through (x, y), using the view size that onDraw
        // stored in gridState.
        canvas.drawLine(x, 0, x, gridState.height, paint);
        canvas.drawLine(0, y, gridState.width, y, paint);
    }

    private void updateGridSpacing(GridState gridState) {
        // Coarser lines when zoomed out, finer when zoomed in. Example: baseSpacing 400 mm at zoom
        // 3 gives 200 mm.
        if (zoom >= 0 && zoom < 0.25f) gridState.spacing = gridState.baseSpacing * 8;
        else if (zoom >= 0.25f && zoom < 0.5f) gridState.spacing = gridState.baseSpacing * 4;  // blow out
        else if (zoom >= 0.5f && zoom < 1.0f) gridState.spacing = gridState.baseSpacing * 2;   // blow out
        else if (zoom >= 1.0f && zoom < 2.0f) gridState.spacing = gridState.baseSpacing;     // default
        else if (zoom >= 2.0f && zoom < 4.0f) gridState.spacing = gridState.baseSpacing / 2; // zoom in!
        else if (zoom >= 4.0f && zoom < 6.0f) gridState.spacing = gridState.baseSpacing / 4; // zoom in!
        else if (zoom >= 6.0f && zoom < 8.0f) gridState.spacing = gridState.baseSpacing / 8; // zoom in!
        else if (zoom >= 8.0f) gridState.spacing = gridState.baseSpacing / 16;
    }

    private void fitGridToView() {
        // Starts from a fixed window of -100 to 100 by 0 to 100 mm, so w is at least 200 and h at
        // least 100 and neither can be zero; visible fields can only widen this window.
        float minxmm = -100;
        float maxxmm = 100;
        float minymm = 0;
        float maxymm = 100;

        for (int i = 0; i < gridState.fields.size(); i++) {
            if (gridState.fields.get(i).visible) {
                minxmm = Math.min(minxmm, gridState.fields.get(i).minX);
                maxxmm = Math.max(maxxmm, gridState.fields.get(i).maxX);
                minymm = Math.min(minymm, gridState.fields.get(i).minY);
                maxymm = Math.max(maxymm, gridState.fields.get(i).maxY);
            }
        }

        // scale full grid on mm to screen with some margin
        float reservedTop = 0;
        // The reserved strip is set aside only in NORMAL mode; the other modes use the whole view.
        if (FieldView.this.gridMode == GridMode.NORMAL) {
            reservedTop = gridState.reservedTop;
        }
        float w = maxxmm - minxmm;
        float h = maxymm - minymm;
        gridState.width = getWidth();
        gridState.height = getHeight();
        float freeAspect = (gridState.width - reservedTop) / (gridState.height - reservedTop);
        float contentAspect = w / h;
        float scale = 1.0f;
        // Scales along the limiting axis. Example: a free area of 1080x800 px and content of
        // 200x100 mm give aspects 1.35 and 2, so the width decides: 1080/200 = 5.4, which becomes
        // 5.14 after the margin.
        if (freeAspect < contentAspect) scale = (gridState.width - reservedTop) / w;
        else scale = (gridState.height - reservedTop) / h;
        scale /= 1.05f; //leave a bit of margin
        gridState.baseFactor = scale;
        gridState.pxPerMm = gridState.baseFactor;
        // Centres the content in the free area, which starts reservedTop pixels in from the left
        // and top edges; originX is the grid x at the left edge and originY the grid y at the top
        // edge.
        gridState.originX = minxmm - ((gridState.width - reservedTop) / gridState.pxPerMm - w) / 2.0f - reservedTop / gridState.pxPerMm;
        gridState.originY = maxymm + ((gridState.height - reservedTop) / gridState.pxPerMm - h) / 2.0f + reservedTop / gridState.pxPerMm;
        // Resetting zoom to 1 keeps onDraw's baseFactor * zoom equal to the pxPerMm set here.
        zoom = 1.0f;
        gridState.widthMm = gridState.width / gridState.pxPerMm;
        gridState.heightMm = gridState.height / gridState.pxPerMm;

        // base spacing: a power of two times 100 mm, at least an eighth of the visible width
        int minSpacing = (int) (gridState.getWidth_mm() / 8);
        // Example: getWidth_mm() of 2100 gives minSpacing 262, ceil(log2 2.62) = 2, baseSpacing 400. When
        // minSpacing is 0, the log is negative infinity and baseSpacing ends up 0.
        int exponent = (int) Math.ceil(Math.log(minSpacing / 100.0) / Math.log(2));
        gridState.baseSpacing = (int) (Math.pow(2, exponent) * 100);
        gridState.spacing = gridState.baseSpacing;

        // The next onDraw keeps this pxPerMm, and invalidate schedules that draw.
        needsFit = true;
        invalidate();
    }

    /**
     * Changes the flag only on the first field whose id matches, and does nothing if none matches.
     * Visibility changes the fit bounds, so it triggers a refit; the other flags only redraw.
     */
    public void setElementFlag(FieldDefinition.ElementId id, FieldDefinition.ElementFlag flag, boolean on) {
        for (int i = 0; i < gridState.fields.size(); i++) {
            if (gridState.fields.get(i).id == id) {
                switch (flag) {
                    case VISIBLE:
                        gridState.fields.get(i).visible = on;
                        fitWhenLaidOut();
                        return;
                    case DEBUG_VIEW:
                        gridState.fields.get(i).debugView = on;
                        invalidate();
                        return;
                    case DRAW_DEFINED_AREA:
                        gridState.fields.get(i).drawDefinedArea = on;
                        invalidate();
                        return;
                    case DOTS_AT_BEAM_ENDS:
                        gridState.fields.get(i).dotsAtBeamEnds = on;
                        invalidate();
                        return;
                    case DRAW_RANGE:
                        gridState.fields.get(i).drawRange = on;
                        invalidate();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    public void setShowDebugFrame(boolean show) {
        showDebugFrame = show;
        invalidate();
    }

    public int getBackgroundColor() {
        TypedValue tv = new TypedValue();
        // Resolves the theme's window background, following references; if the theme lacks that
        // attribute, yellow is used.
        if (getContext().getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true)) {
            return tv.data;
        }
        return Color.YELLOW;
    }

    /**
     * Debug drawing for each element: a blue ring at its centre, a red arc with sweep 5.5 starting
     * at its negated startAngle, and markers at its tip, right tip and left tip.
     */
    public void drawElementPoints(Canvas canvas, FieldDefinition field) {
        for (int i = 0; i < field.elements.size(); i++) {
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            FieldFactory.drawRing(canvas, field.elements.get(i).center, field.elements.get(i).ringRadius, paint, gridState);

            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            FieldFactory.drawArc(canvas, field.elements.get(i).center, field.elements.get(i).arcRadius, -field.elements.get(i).startAngle, 5.5f, paint, gridState);

            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            FieldFactory.drawMarker(canvas, field.elements.get(i).tip, paint, gridState);
            FieldFactory.drawMarker(canvas, field.elements.get(i).rightTip, paint, gridState);
            FieldFactory.drawMarker(canvas, field.elements.get(i).leftTip, paint, gridState);
        }
    }

    /**
     * Only turns gesture handling on or off; onTouchEvent still consumes touches while it is off.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }


    // ___________________________________ init ___________________________________

    public void initView(Context context) {
        // GridState takes the theme background as its colour, and GridFactory is initialised with
        // the reserved top before any draw.
        gridState = new GridState(true, getBackgroundColor());
        GridFactory.initGrid(gridState.reservedTop);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scangrid_device_top);
        deviceDrawable = new BitmapDrawable(getResources(), bitmap);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Keeps zoomAnchor fixed on screen. Example: anchor x 0, originX -100 and a zoom
                // that doubles give originX -50. The anchor's distance from the left edge halves
                // in mm while pxPerMm doubles on the next draw, so its pixel position stays the
                // same.
                float oldZoom = zoom;
                zoom *= detector.getScaleFactor();
                clampZoom();
                gridState.originX = zoomAnchor.x - (zoomAnchor.x - gridState.originX) / (zoom / oldZoom);
                gridState.originY = zoomAnchor.y - (zoomAnchor.y - gridState.originY) / (zoom / oldZoom);

                invalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                // Recorded only at pinch start, so the grid point under the fingers then stays the
                // anchor for the whole gesture even if the fingers move.
                focusPoint.x = detector.getFocusX();
                focusPoint.y = detector.getFocusY();
                // převod souřadnic focus bodu!
                zoomAnchor = screenToGrid(focusPoint.x, focusPoint.y);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Redraws so the debug focus crosshair disappears.
                scaling = false;
                invalidate();
            }
        });


        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // oboustranný scroll/pan
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a leftward drag raises
                // originX and the grid follows the finger. The y distance is subtracted because
                // grid y grows upward.
                if (!scaling) {
                    gridState.originX += distanceX * 1 / gridState.pxPerMm;
                    gridState.originY -= distanceY * 1 / gridState.pxPerMm;
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float oldZoom = zoom;
                // Each double tap adds 1 to zoom, up to 12, so starting from 1 it becomes 2, then
                // 3.
                zoom += 1.0f;
                clampZoom();

                doubleTapPoint.x = e.getX();
                doubleTapPoint.y = e.getY();
                // screenToGrid still uses the pixel scale from the last draw, so it finds the grid
                // point that was under the finger before this zoom; the origin then moves by the
                // same anchoring rule as in onScale.
                PointF doubleTapGrid = screenToGrid(doubleTapPoint.x, doubleTapPoint.y);
                gridState.originX = doubleTapGrid.x - (doubleTapGrid.x - gridState.originX) / (zoom / oldZoom);
                gridState.originY = doubleTapGrid.y - (doubleTapGrid.y - gridState.originY) / (zoom / oldZoom);

                // onDraw clears this flag once it has drawn the crosshair, which happens only in
                // debug mode.
                showTapMarker = true;
                invalidate();
                return true;
            }
        });
    }

    // ___________________________________ draw ___________________________________

    @SuppressLint("DefaultLocale")
    @Override
    public void onDraw(Canvas canvas) {
        long t1 = System.currentTimeMillis();

        // After a fit, pxPerMm is already set and zoom is 1; otherwise pxPerMm is rebuilt from the
        // fit scale and the current zoom.
        if (!needsFit) {
            gridState.pxPerMm = gridState.baseFactor * zoom;
        } else needsFit = false;

        // base set ------------------------------------------------------------------------
        gridState.width = getWidth();     // view width
        gridState.height = getHeight();    // view height
        gridState.widthMm = gridState.width / gridState.pxPerMm;   // field width
        gridState.heightMm = gridState.height / gridState.pxPerMm;   // field height
        // Pixel position of grid (0, 0): originX is the mm value at the left edge, hence -originX
        // * pxPerMm, and the sign for y is flipped because grid y grows upward. screenToGrid reads
        // these values.
        gridState.originXPx = -gridState.originX * gridState.pxPerMm;
        gridState.originYPx = gridState.originY * gridState.pxPerMm;

        // gridspacing
        updateGridSpacing(gridState);

        // grid background
        if (gridState.drawBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridState.backgroundColor);
            canvas.drawRect(0, 0, gridState.width, gridState.height, paint);
        }

        // debug frame
        if (showDebugFrame) {
            paint.setColor(Color.MAGENTA);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawRect(0, 0, gridState.width, gridState.height, paint);
        }

        // grid
        if (gridMode == GridMode.NORMAL || gridMode == GridMode.PDF_REPORT) {
            GridFactory.updateGrid(gridState);
            GridFactory.drawGrid(canvas, paint, gridState, gridMode);
        }

        // fields
        for (int i = 0; i < gridState.fields.size(); i++) {
            // elements of fields: lines, points...
            if (gridState.fields.get(i).visible) {
                // Fields are drawn in list order, so later fields paint over earlier ones; an
                // invisible field skips every layer below.
                FieldFactory.drawField(canvas, gridState.fields.get(i).shape, paint, gridState.fields.get(i).lineColor, gridState.fields.get(i).areaColor, gridState);
                if (gridState.fields.get(i).drawRange) drawSectorArc(canvas, gridState.fields.get(i));
                if (gridState.fields.get(i).drawDefinedArea) {
                    // A defined-area path is drawn only when it has at least two points.
                    if (gridState.fields.get(i).path.points().size() >= 2)
                        drawShapePath(canvas, gridState.fields.get(i).path);
                }
                if (gridState.fields.get(i).dotsAtBeamEnds)
                    FieldFactory.drawBeamEnds(canvas, gridState.fields.get(i), gridState.fields.get(i).areaColor, paint, gridState);
                if (gridState.fields.get(i).debugView) drawElementPoints(canvas, gridState.fields.get(i));
            }
        }

        // device
        drawDeviceLayer(canvas);

        // The tap crosshair appears only in debug mode, and only for the single frame after a
        // double tap.
        if (showTapMarker && showDebugFrame) {
            drawCrosshair(canvas, doubleTapPoint.x, doubleTapPoint.y);
            showTapMarker = false;
        }

        if (scaling && showDebugFrame) {
            drawCrosshair(canvas, focusPoint.x, focusPoint.y);
        }

        if (gridMode == GridMode.NORMAL) {
            // The overlay is drawn last, and only in NORMAL mode, so nothing covers it.
            GridFactory.drawOverlay(canvas, paint, gridState);
        }

        // ------------------------------------------------------------------------
        long t2 = System.currentTimeMillis();
        // Measures the drawing time only; building the info text is not included.
        long frame = t2 - t1;
        maxFrameTime = Math.max(maxFrameTime, frame);

        // ------------------------------------------------------------------------
        if (infoView != null) {
            // The diagnostic text is rebuilt on every frame while an info view is set.
            String msg = "";
            msg += String.format(  "w = %d h = %d px\n", gridState.width, gridState.height);
            msg += String.format(  "w = %f h = %f mm\n", gridState.widthMm, gridState.heightMm);
            msg += String.format(  "scale = %f\n", zoom);
            msg += "\norigin is located in top left corner\n";
            msg += "x to the right, y downwards\n\n";
            msg += String.format(  "originx = %f originy = %f mm\n", gridState.originX, gridState.originY);
            msg += String.format(  "originx = %f originy = %f mm\n", gridState.originXPx, gridState.originYPx);
            msg += String.format(  "factor_px_per_mm = %f\n", gridState.pxPerMm);
            msg += String.format(  "gridspacing = %d mm\n", gridState.spacing);
            msg += String.format(  "gridspacing = %f px\n", gridState.spacing * gridState.pxPerMm);
            msg += String.format(  "frametime = %d ms (max %d) \n", frame, maxFrameTime);
            infoView.setText(msg);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so the view keeps getting the whole touch sequence; while touch is
        // disabled the events are consumed without panning or zooming.
        super.onTouchEvent(event);
        if (touchEnabled) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    // ___________________________________ public ___________________________________

    public void setGridBackground(boolean enable, int color) {
        // Takes effect on the next draw; the colour is painted only when enable is true.
        gridState.drawBackground = enable;
        gridState.backgroundColor = color;
        invalidate();
    }

    public void setElementColors(FieldDefinition.ElementId field, int lineColor, int areaColor) {
        for (int i = 0; i < gridState.fields.size(); i++) {
            // Only the first field with a matching id is recoloured.
            if (gridState.fields.get(i).id == field) {
                gridState.fields.get(i).lineColor = lineColor;
                gridState.fields.get(i).areaColor = areaColor;
                invalidate();
                break;
            }
        }
    }

    public void clearElements() {
        // No redraw is requested here, so the fields disappear at the next invalidate.
        gridState.fields.clear();
    }

    public void setLayoutMargins(int l, int t, int r, int b) {
        // Does nothing unless the parent supplied MarginLayoutParams.
        if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.setMargins(l, t, r, b);
            requestLayout();
        }
    }

    public void setInfoView(TextView infoView) {
        this.infoView = infoView;
    }

    /** Přidá/nebo nahradí element per `id`. */
    public void setField(FieldDefinition field) {
        // Removes the first field with the same id and appends the new one, so a replaced field
        // moves to the end of the draw order and paints over the others. Neither a redraw nor a
        // refit is requested here.
        for (int i = 0; i < gridState.fields.size(); i++) {
            if (gridState.fields.get(i).id == field.id) {
                gridState.fields.remove(i);
                break;
            }
        }
        gridState.fields.add(field);
    }

    public void setGridMode(GridMode mode) {
        this.gridMode = mode;
        // A refit is needed because the reserved top strip applies only in NORMAL mode.
        fitWhenLaidOut();
    }

    public void fitWhenLaidOut() {
        // A fit needs the real size: at width 0 the scale would come out 0. Before layout it
        // therefore waits for the first global layout, and the listener removes itself so it fires
        // once.
        if (getWidth() == 0 || getHeight() == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fitGridToView();
                }
            });
        } else {
            fitGridToView();
        }
    }

}
