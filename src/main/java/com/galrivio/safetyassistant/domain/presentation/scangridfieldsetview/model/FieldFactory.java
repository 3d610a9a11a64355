package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;
import com.galrivio.safetyassistant.device.scangrid.model.status.field.contour.PolarValue;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPoint;

import java.util.List;

/**
 * Builds the shapes of fields and draws them, in grid coordinates, onto a FieldView's canvas.
 */
public final class FieldFactory {

    private FieldFactory() {
    }

    /**
     * A rectangular field reaching mm in front of the fan's center: as wide as deep when square,
     * else twice as wide.
     */
    public static FieldShape createBox(int mm, boolean square) {
        float halfWidth = square ? mm / 2f : mm;
        float[] lengths = new float[FieldShape.BEAM_COUNT];
        FieldShape fan = new FieldShape(lengths);
        for (int beam = 0; beam < lengths.length; beam++) {
            double rad = Math.toRadians((fan.getLeftAngle(beam) + fan.getRightAngle(beam)) / 2);
            double cos = Math.abs(Math.cos(rad));
            double toSide = cos < 1e-6 ? Double.MAX_VALUE : halfWidth / cos;
            lengths[beam] = (float) Math.min(toSide, mm / Math.sin(rad));
        }
        return fan;
    }

    /**
     * A field of the given radius.
     */
    public static FieldShape createRound(int mm) {
        float[] lengths = new float[FieldShape.BEAM_COUNT];
        java.util.Arrays.fill(lengths, mm);
        return new FieldShape(lengths);
    }

    /**
     * A field from its beam lengths in mm, the first beam at the right.
     */
    public static FieldShape create(int[] beamLengths) {
        float[] lengths = new float[beamLengths.length];
        for (int beam = 0; beam < lengths.length; beam++) {
            lengths[beam] = beamLengths[beam];
        }
        return new FieldShape(lengths);
    }

    /**
     * A field from its contour, one point per beam, the first beam first; a point of unknown
     * distance gives a beam of length 0.
     */
    public static FieldShape fromPolarValues(List<PolarValue> contour) {
        float[] lengths = new float[contour.size()];
        for (int beam = 0; beam < lengths.length; beam++) {
            Double distance = contour.get(beam).getCoordinate().getDistance();
            lengths[beam] = distance == null ? 0 : distance.floatValue();
        }
        return new FieldShape(lengths);
    }

    /**
     * The area the measured beams reach.
     */
    public static FieldShape fromBeamStatus(BeamStatus beamStatus) {
        return create(beamStatus.getBeamLengths());
    }

    /**
     * Fills the field with the area colour and outlines it with the line colour.
     */
    public static void drawField(Canvas canvas, FieldShape shape, Paint paint, int lineColor, int areaColor, GridState gridState) {
        List<GridPoint> contour = shape.contour();
        Path path = new Path();
        for (int i = 0; i < contour.size(); i++) {
            PointF p = contour.get(i).toScreen(gridState);
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(areaColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(lineColor);
        paint.setPathEffect(DrawStyles.current);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
    }

    /**
     * A dot at the end of each beam of the field.
     */
    public static void drawBeamEnds(Canvas canvas, FieldDefinition field, int color, Paint paint, GridState gridState) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        for (FieldDefinition.Element element : field.elements) {
            PointF p = element.tip.toScreen(gridState);
            canvas.drawCircle(p.x, p.y, 4f, paint);
        }
    }

    /**
     * A circle of radius r mm in the paint's style.
     */
    public static void drawCircle(Canvas canvas, GridPoint center, float r, Paint paint, GridState gridState) {
        PointF p = center.toScreen(gridState);
        canvas.drawCircle(p.x, p.y, r * gridState.pxPerMm, paint);
    }

    /**
     * The outline of a circle of radius r mm.
     */
    public static void drawRing(Canvas canvas, GridPoint center, float r, Paint paint, GridState gridState) {
        paint.setStyle(Paint.Style.STROKE);
        drawCircle(canvas, center, r, paint, gridState);
    }

    /**
     * An arc of radius r mm; the angles are the canvas's (degrees, clockwise on the screen).
     */
    public static void drawArc(Canvas canvas, GridPoint center, float r, float startDeg, float sweepDeg, Paint paint, GridState gridState) {
        PointF p = center.toScreen(gridState);
        float rPx = r * gridState.pxPerMm;
        canvas.drawArc(new RectF(p.x - rPx, p.y - rPx, p.x + rPx, p.y + rPx), startDeg, sweepDeg, false, paint);
    }

    /**
     * A small cross.
     */
    public static void drawMarker(Canvas canvas, GridPoint point, Paint paint, GridState gridState) {
        PointF p = point.toScreen(gridState);
        canvas.drawLine(p.x - 5f, p.y - 5f, p.x + 5f, p.y + 5f, paint);
        canvas.drawLine(p.x - 5f, p.y + 5f, p.x + 5f, p.y - 5f, paint);
    }
}
