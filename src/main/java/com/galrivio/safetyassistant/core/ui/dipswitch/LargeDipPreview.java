/*
 * Draws only the system plug block and lets the picture zoom in on it. Each of its switches can
 * also be marked. Changing the zoom flag or a mark invalidates the switches so the base preview
 * draws them again.
 */
package com.galrivio.safetyassistant.core.ui.dipswitch;

import android.widget.ImageView;

/**
 * The switches of the system plug; zoomed, larger and at the top of the picture. Each switch can
 * be marked.
 */
public class LargeDipPreview extends BaseDipPreview implements SelectableOptions {

    private boolean zoomEnabled;
    /**
     * One mark per system plug switch, eight in all, indexed by the switch's 0-based position.
     */
    private final boolean[] marked = new boolean[DipSwitchKey.Block.systemPlug.getSwitchCount()];

    public LargeDipPreview(ImageView imageView, DipPreviewFactory factory, DipSwitchDefinition definition) {
        super(imageView, factory, definition);
    }

    public static boolean supports(DipSwitchKey key) {
        return key.getBlock() == DipSwitchKey.Block.systemPlug;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
        switches.invalidateSelf();
    }

    @Override
    protected DipSwitchKey.Block[] getBlocks() {
        return new DipSwitchKey.Block[]{DipSwitchKey.Block.systemPlug};
    }

    @Override
    protected float getSwitchesHeight() {
        // Zoomed, the switches take a height of 0.25 and a top of 0.03 instead of 0.4 and the base
        // class's top.
        return zoomEnabled ? 0.25f : 0.4f;
    }

    @Override
    protected float getSwitchesTop() {
        return zoomEnabled ? 0.03f : super.getSwitchesTop();
    }

    @Override
    protected boolean isMarked(DipSwitchKey.Block block, int switchIndex) {
        // The block is ignored because this preview shows only the system plug, so the index must
        // lie in 0 to 7.
        return marked[switchIndex];
    }

    @Override
    public Option[] getOptions() {
        // Option i sets or clears mark i. The loop variable is copied to index so that the lambda
        // captures a fixed value.
        Option[] options = new Option[marked.length];
        for (int i = 0; i < marked.length; i++) {
            final int index = i;
            options[i] = selected -> {
                marked[index] = selected;
                switches.invalidateSelf();
            };
        }
        return options;
    }
}
