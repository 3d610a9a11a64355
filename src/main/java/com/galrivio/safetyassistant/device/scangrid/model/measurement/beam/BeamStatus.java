package com.galrivio.safetyassistant.device.scangrid.model.measurement.beam;

import java.io.Serializable;

/**
 * The lengths of a scanGrid's beams, in mm, the first beam (at the right of the fan) first.
 */
public class BeamStatus implements Serializable {

    private final int[] beamLengths;

    public BeamStatus(int[] beamLengths) {
        this.beamLengths = beamLengths;
    }

    public int[] getBeamLengths() {
        return beamLengths;
    }
}
