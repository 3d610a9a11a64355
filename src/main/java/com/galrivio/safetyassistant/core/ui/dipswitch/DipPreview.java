package com.galrivio.safetyassistant.core.ui.dipswitch;

/**
 * A picture of DIP switches that shows the positions of the options set.
 */
public interface DipPreview {

    void setDipValue(DipSwitchKey key, int dipValue);

    /**
     * Shows the option the user picks for the key.
     */
    void select(DipSwitchKey key, int dipValue);

    /**
     * A disabled key's switches are drawn faded.
     */
    void setKeyEnabled(DipSwitchKey key, boolean enabled);
}
