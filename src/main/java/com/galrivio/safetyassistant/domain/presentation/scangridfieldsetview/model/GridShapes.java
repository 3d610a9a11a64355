package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model;

import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry.GridPoint;

import java.util.Arrays;
import java.util.List;

/**
 * Reference points of the scanGrid device as the FieldView draws it: the device spans x -80..80 mm
 * and y 0..55.3 mm; its beams fan out from the center of its optics.
 */
public final class GridShapes {

    private GridShapes() {
    }

    /**
     * The point the beams start from.
     */
    public static GridPoint center() {
        return new GridPoint(0f, 55.3f / 2);
    }

    /**
     * The corners of the device.
     */
    public static List<GridPoint> points() {
        return Arrays.asList(new GridPoint(-80f, 0f), new GridPoint(80f, 0f), new GridPoint(80f, 55.3f), new GridPoint(-80f, 55.3f));
    }
}
