package com.galrivio.safetyassistant.device.scangrid.model.status.field.contour;

import java.io.Serializable;

/**
 * The place of a contour point on its beam: its distance from the scanner in mm, null when not
 * known.
 */
public class PolarCoordinate implements Serializable {

    private final Double distance;

    public PolarCoordinate(Double distance) {
        this.distance = distance;
    }

    public Double getDistance() {
        return distance;
    }
}
