package com.galrivio.safetyassistant;

import com.galrivio.dataexmachina.R;

/**
 * Attribute sets of the app's own views, as obtainStyledAttributes takes them.
 */
public final class StyleableAttrs {

    /**
     * Colour, dash height, dash width, dash gap and style (0 horizontal, 1 vertical) of a DividerView.
     */
    public static final int[] DIVIDER_VIEW = R.styleable.DividerView;

    private StyleableAttrs() {
    }
}
