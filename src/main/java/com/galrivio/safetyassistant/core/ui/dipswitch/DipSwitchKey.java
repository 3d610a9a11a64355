package com.galrivio.safetyassistant.core.ui.dipswitch;

import com.galrivio.dataexmachina.R;

/**
 * The functions set by DIP switches, with their options. A key takes as many switches of its block
 * as its options need in binary (option 0: all off). Which keys a device has tells
 * {@link DipSwitchDefinition}.
 */
public enum DipSwitchKey {
    RESTART_INTERLOCK(R.string.dip_switch_key_restart_interlock, Block.receiver, null,
            R.string.dip_switch_option_internal, R.string.dip_switch_option_external),
    BEAM_CODING(R.string.dip_switch_key_beam_coding, Block.receiver, null,
            R.string.dip_switch_option_uncoded, R.string.dip_switch_option_code_1, R.string.dip_switch_option_code_2),
    EDM(R.string.dip_switch_key_edm, Block.systemPlug, null,
            R.string.dip_switch_option_off, R.string.dip_switch_option_on),
    RANGE(R.string.dip_switch_key_range, Block.systemPlug, null,
            R.string.dip_switch_option_range_short, R.string.dip_switch_option_range_long),
    MUTING(R.string.dip_switch_key_muting, Block.systemPlug, null,
            R.string.dip_switch_option_off, R.string.dip_switch_option_muting_two_sensors, R.string.dip_switch_option_muting_four_sensors),
    OVERRIDE(R.string.dip_switch_key_override, Block.systemPlug, MUTING,
            R.string.dip_switch_option_off, R.string.dip_switch_option_on);

    /**
     * Where a key's switches are: the switch block on the receiver (classic) or the system plug of
     * an extended receiver.
     */
    public enum Block {
        receiver(4), systemPlug(8);

        private final int switchCount;

        Block(int switchCount) {
            this.switchCount = switchCount;
        }

        public int getSwitchCount() {
            return switchCount;
        }
    }

    private final int title;
    private final Block block;
    private final DipSwitchKey dependency;
    private final int[] optionLabels;

    DipSwitchKey(int title, Block block, DipSwitchKey dependency, int... optionLabels) {
        this.title = title;
        this.block = block;
        this.dependency = dependency;
        this.optionLabels = optionLabels;
    }

    public int getTitle() {
        return title;
    }

    public Block getBlock() {
        return block;
    }

    public int getOptionCount() {
        return optionLabels.length;
    }

    public int getOptionLabel(int option) {
        return optionLabels[option];
    }

    /**
     * Number of switches the options take.
     */
    public int getSwitchCount() {
        return 32 - Integer.numberOfLeadingZeros(optionLabels.length - 1);
    }

    /**
     * Whether this key works only while the other key is on (not option 0).
     */
    public boolean dependsOn(DipSwitchKey other) {
        return dependency == other;
    }

    public DipSwitchKey getDependency() {
        return dependency;
    }
}
