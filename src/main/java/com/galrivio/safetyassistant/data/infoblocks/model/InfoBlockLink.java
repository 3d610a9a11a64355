package com.galrivio.safetyassistant.data.infoblocks.model;

import java.io.Serializable;

/**
 * A link of an info block row to another screen of the document: the system plug, or a field,
 * field set or monitoring case of a scanGrid, the latter three by their number.
 */
public class InfoBlockLink implements Serializable {

    public enum TargetType {
        SYSTEMPLUG, SCANGRID_SINGLE_FIELD, SCANGRID_FIELD_SET, SCANGRID_MONITORING_CASE
    }

    private final TargetType targetType;
    private final int targetId;

    /**
     * @param targetId the number of the field, field set or monitoring case (0 for the first); not
     *                 used for the system plug
     */
    public InfoBlockLink(TargetType targetType, int targetId) {
        this.targetType = targetType;
        this.targetId = targetId;
    }

    public TargetType getTargetType() {
        return targetType;
    }

    public int getSingleFieldId() {
        return targetId;
    }

    public int getFieldSetId() {
        return targetId;
    }

    public int getMonitoringCaseId() {
        return targetId;
    }

    @Override
    public String toString() {
        return targetType + " " + targetId;
    }
}
