package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model;

import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The contour of a scanGrid field: how far each beam of the device's fan reaches, in mm. The beams
 * share a fan of 151.5 degrees that opens upwards from {@link GridShapes#center()}; the first beam
 * is the one at the right.
 */
public class FieldShape {
    public static final int BEAM_COUNT = 32;
    public static final float FAN_ANGLE = 151.5f;

    private final float[] beamLengths;

    public FieldShape(float[] beamLengths) {
        this.beamLengths = beamLengths;
    }

    public int getBeamCount() {
        return beamLengths.length;
    }

    public float getBeamLength(int beam) {
        return beamLengths[beam];
    }

    /**
     * Angle of a beam's right edge in degrees, counter-clockwise from the x axis.
     */
    public float getRightAngle(int beam) {
        return 90f - FAN_ANGLE / 2 + beam * FAN_ANGLE / beamLengths.length;
    }

    public float getLeftAngle(int beam) {
        return getRightAngle(beam + 1);
    }

    /**
     * The point at the given angle and distance from the fan's center.
     */
    public static GridPoint pointAt(float angle, float length) {
        GridPoint center = GridShapes.center();
        double rad = Math.toRadians(angle);
        return new GridPoint(center.x + (float) (length * Math.cos(rad)), center.y + (float) (length * Math.sin(rad)));
    }

    /**
     * The outline of the field: the fan's center, then the two corners of each beam's end from the
     * left to the right.
     */
    public List<GridPoint> contour() {
        List<GridPoint> points = new ArrayList<>();
        points.add(GridShapes.center());
        for (int beam = beamLengths.length - 1; beam >= 0; beam--) {
            points.add(pointAt(getLeftAngle(beam), beamLengths[beam]));
            points.add(pointAt(getRightAngle(beam), beamLengths[beam]));
        }
        return points;
    }
}
