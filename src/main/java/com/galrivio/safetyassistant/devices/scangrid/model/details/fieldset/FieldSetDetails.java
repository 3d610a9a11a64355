package com.galrivio.safetyassistant.devices.scangrid.model.details.fieldset;

import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.FieldSetStatus;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;

import java.util.List;

/**
 * A scanGrid field set as its screen shows it: the contours of its fields (beam lengths in mm, null
 * for a field it lacks), their beams and the extra stripes above.
 */
public class FieldSetDetails {

    private final int[] warningField;
    private final int[] protectiveField;
    private final FieldSetStatus fieldSetStatus;
    private final List<DeviceExtraStripeItem> extraStripeDescriptions;

    public FieldSetDetails(int[] warningField, int[] protectiveField, FieldSetStatus fieldSetStatus, List<DeviceExtraStripeItem> extraStripeDescriptions) {
        this.warningField = warningField;
        this.protectiveField = protectiveField;
        this.fieldSetStatus = fieldSetStatus;
        this.extraStripeDescriptions = extraStripeDescriptions;
    }

    public int[] getWarningField() {
        return warningField;
    }

    public int[] getProtectiveField() {
        return protectiveField;
    }

    public FieldSetStatus getFieldSetStatus() {
        return fieldSetStatus;
    }

    public List<DeviceExtraStripeItem> getExtraStripeDescriptions() {
        return extraStripeDescriptions;
    }
}
