package com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model;

import android.graphics.DashPathEffect;
import android.graphics.PathEffect;

/**
 * Line styles shared by the field drawings.
 */
public final class DrawStyles {
    /**
     * Dashed lines: the range arc and the defined areas.
     */
    public static PathEffect dashEffect = new DashPathEffect(new float[]{12f, 8f}, 0f);

    /**
     * Line style of the field outlines; null draws them solid. The dashboard header of a scanGrid
     * sets it from its scan.
     */
    public static PathEffect current;

    private DrawStyles() {
    }
}
