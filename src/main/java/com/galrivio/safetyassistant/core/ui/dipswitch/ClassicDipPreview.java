package com.galrivio.safetyassistant.core.ui.dipswitch;

import android.widget.ImageView;

/**
 * The switch block on the receiver, as a classic receiver has it.
 */
public class ClassicDipPreview extends BaseDipPreview {

    public ClassicDipPreview(ImageView imageView, DipPreviewFactory factory, DipSwitchDefinition definition) {
        super(imageView, factory, definition);
    }

    public static boolean supports(DipSwitchKey key) {
        return key.getBlock() == DipSwitchKey.Block.receiver;
    }

    @Override
    protected DipSwitchKey.Block[] getBlocks() {
        return new DipSwitchKey.Block[]{DipSwitchKey.Block.receiver};
    }
}
