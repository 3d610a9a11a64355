package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model;

import java.util.ArrayList;

/**
 * What a FieldView draws and how: its fields and the mapping of the grid (mm, y up) to the view
 * (px). originX/originY is the grid point at the view's top-left corner.
 */
public class GridState {
    public ArrayList<FieldDefinition> fields = new ArrayList<>();

    public float originX;
    public float originY;
    public float originXPx;
    public float originYPx;
    public float pxPerMm = 1.0f;
    public float baseFactor = 1.0f;
    public float widthMm;
    public float heightMm;
    /**
     * Height in px of the strip at the top that the overlay (scale) takes in grid mode NORMAL.
     */
    public float reservedTop = 48.0f;

    /**
     * View size in px.
     */
    public int width;
    public int height;
    /**
     * Distance of the grid lines in mm, and the distance at zoom 1.
     */
    public int spacing = 100;
    public int baseSpacing = 100;

    public boolean drawBackground;
    public int backgroundColor;

    public GridState(boolean drawBackground, int backgroundColor) {
        this.drawBackground = drawBackground;
        this.backgroundColor = backgroundColor;
    }

    public float getWidth_mm() {
        return widthMm;
    }
}
