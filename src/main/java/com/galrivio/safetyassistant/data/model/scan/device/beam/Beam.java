package com.galrivio.safetyassistant.data.model.scan.device.beam;

import java.io.Serializable;

/**
 * One beam of a light grid and its state: an entry of the device's BeamStates (see ScanData).
 */
public class Beam implements Serializable {

    public enum State {
        free, weak, interrupted
    }

    private final int number;
    private final State state;

    /**
     * @param number the beam's number, 1 for the first beam
     */
    public Beam(int number, State state) {
        this.number = number;
        this.state = state;
    }

    public int getNumber() {
        return number;
    }

    public State getState() {
        return state;
    }
}
