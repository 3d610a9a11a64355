package com.galrivio.safetyassistant.device.scangrid.model.status.beam;

import androidx.annotation.StringRes;

import com.galrivio.dataexmachina.R;

/**
 * The state of a switching output of a scanGrid (OSSD, warning output).
 */
public enum OutputState {
    on(R.string.scangrid_beam_status_output_on),
    off(R.string.scangrid_beam_status_output_off);

    private final int label;

    OutputState(int label) {
        this.label = label;
    }

    public static OutputState of(Boolean active) {
        return active == null ? null : active ? on : off;
    }

    @StringRes
    public int getLabel() {
        return label;
    }
}
