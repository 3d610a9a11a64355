package com.galrivio.safetyassistant.device.scangrid.model.status.field.contour;

import java.io.Serializable;

/**
 * A point of a field's contour: where the field ends on one beam of the fan. A contour holds one
 * value per beam, the first beam first.
 */
public class PolarValue implements Serializable {

    private final PolarCoordinate coordinate;

    public PolarValue(PolarCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public PolarCoordinate getCoordinate() {
        return coordinate;
    }
}
