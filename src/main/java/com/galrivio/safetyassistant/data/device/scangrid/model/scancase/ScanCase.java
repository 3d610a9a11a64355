package com.galrivio.safetyassistant.data.device.scangrid.model.scancase;

import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;

/**
 * The monitoring case of a scanGrid that uses a field set: its number and the beams of its
 * protective and warning field (null: it has none).
 */
public class ScanCase {
    private final int number;
    private final BeamStatus protectiveBeams;
    private final BeamStatus warningBeams;

    public ScanCase(int number, BeamStatus protectiveBeams, BeamStatus warningBeams) {
        this.number = number;
        this.protectiveBeams = protectiveBeams;
        this.warningBeams = warningBeams;
    }

    /**
     * The number, 1 for the first.
     */
    public int getNumber() {
        return number;
    }

    public boolean hasProtectiveField() {
        return protectiveBeams != null;
    }

    public boolean hasWarningField() {
        return warningBeams != null;
    }

    public BeamStatus getProtectiveBeams() {
        return protectiveBeams;
    }

    public BeamStatus getWarningBeams() {
        return warningBeams;
    }
}
