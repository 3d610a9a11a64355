package com.galrivio.safetyassistant.entity.sensor.signal;

import java.io.Serializable;

/**
 * How well the receiver sees one beam of a deTem.
 */
public class BeamSignal implements Serializable {

    public enum SignalQuality {
        veryGood, good, weak, insufficient
    }

    private final SignalQuality signalQuality;

    public BeamSignal(SignalQuality signalQuality) {
        this.signalQuality = signalQuality;
    }

    public SignalQuality getSignalQuality() {
        return signalQuality;
    }
}
