package com.galrivio.safetyassistant.common.view.color;

import com.galrivio.dataexmachina.R;

/**
 * Colours of beams and fields: a strong primary colour for lines and a light secondary colour for
 * areas.
 */
public enum BeamColor {
    green(R.color.beam_color_green_primary, R.color.beam_color_green_secondary),
    yellow(R.color.beam_color_yellow_primary, R.color.beam_color_yellow_secondary),
    red(R.color.beam_color_red_primary, R.color.beam_color_red_secondary),
    grey(R.color.beam_color_grey_primary, R.color.beam_color_grey_secondary),
    /**
     * No beam: a beam the device lacks, which has no colours.
     */
    none(0, 0);

    private final int primaryColorRes;
    private final int secondaryColorRes;

    BeamColor(int primaryColorRes, int secondaryColorRes) {
        this.primaryColorRes = primaryColorRes;
        this.secondaryColorRes = secondaryColorRes;
    }

    public int getPrimaryColorRes() {
        return primaryColorRes;
    }

    public int getSecondaryColorRes() {
        return secondaryColorRes;
    }
}
