package com.galrivio.safetyassistant.core.ui.dipswitch;

import android.widget.ImageView;

/**
 * All switches of an extended receiver: the system plug's above the receiver's.
 */
public class FullDipPreview extends BaseDipPreview {

    public FullDipPreview(ImageView imageView, DipPreviewFactory factory, DipSwitchDefinition definition) {
        super(imageView, factory, definition);
    }

    @Override
    protected DipSwitchKey.Block[] getBlocks() {
        return new DipSwitchKey.Block[]{DipSwitchKey.Block.systemPlug, DipSwitchKey.Block.receiver};
    }
}
