package com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset;

/**
 * The beams of a field set's protective and warning field (null: the field set has none).
 */
public class FieldSetStatus {

    private final int number;
    private final BeamStatus protectiveBeamStatus;
    private final BeamStatus warningBeamStatus;

    public FieldSetStatus(int number, BeamStatus protectiveBeamStatus, BeamStatus warningBeamStatus) {
        this.number = number;
        this.protectiveBeamStatus = protectiveBeamStatus;
        this.warningBeamStatus = warningBeamStatus;
    }

    /**
     * The field set's number, 1 for the first.
     */
    public int getNumber() {
        return number;
    }

    public BeamStatus getProtectiveBeamStatus() {
        return protectiveBeamStatus;
    }

    public BeamStatus getWarningBeamStatus() {
        return warningBeamStatus;
    }
}
