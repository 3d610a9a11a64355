package com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset;

import java.io.Serializable;

/**
 * How far each beam of a field reaches, in mm, the first beam (at the right of the fan) first.
 */
public class BeamStatus implements Serializable {

    private final int[] beamLengths;

    public BeamStatus(int[] beamLengths) {
        this.beamLengths = beamLengths;
    }

    public int[] getBeamLengths() {
        return beamLengths;
    }

    public int getBeamCount() {
        return beamLengths.length;
    }

    public int getBeamLength(int beam) {
        return beamLengths[beam];
    }
}
