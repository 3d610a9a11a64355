package com.galrivio.safetyassistant.device.detem.model.status.beam;

import com.galrivio.safetyassistant.entity.sensor.signal.BeamSignal;

import java.io.Serializable;
import java.util.List;

/**
 * The signals of a deTem's beams, the first beam first; a null signal is a beam without any.
 */
public class DetemBeamStatusDescription implements Serializable {

    private final List<BeamSignal> beamSignals;

    public DetemBeamStatusDescription(List<BeamSignal> beamSignals) {
        this.beamSignals = beamSignals;
    }

    public List<BeamSignal> getBeamSignals() {
        return beamSignals;
    }
}
