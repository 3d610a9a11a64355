package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.geometry;

import android.graphics.PointF;

import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.GridState;

/**
 * A point of the grid in mm, x to the right and y pointing up.
 */
public class GridPoint {
    public final float x;
    public final float y;

    public GridPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The point in view pixels: the grid's top-left corner (originX, originY) is pixel (0, 0).
     */
    public PointF toScreen(GridState gridState) {
        return new PointF((x - gridState.originX) * gridState.pxPerMm, (gridState.originY - y) * gridState.pxPerMm);
    }
}
