/*
 * Holds an ordered list of grid points copied from the constructor's list; points() returns the
 * live internal list, so callers can change it.
 */
package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline of grid points.
 */
public class GridPath {
    private final List<GridPoint> points = new ArrayList<>();

    public GridPath(List<GridPoint> points) {
        this.points.addAll(points);
    }

    public List<GridPoint> points() {
        return points;
    }
}
