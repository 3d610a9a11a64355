package com.galrivio.safetyassistant.data.model.scan.device.beam;

import java.io.Serializable;
import java.util.List;

/**
 * The beams of a deTec4 light grid, the first beam first.
 */
public class BeamDescription implements Serializable {

    private final List<Beam> beams;

    public BeamDescription(List<Beam> beams) {
        this.beams = beams;
    }

    public List<Beam> getBeams() {
        return beams;
    }
}
