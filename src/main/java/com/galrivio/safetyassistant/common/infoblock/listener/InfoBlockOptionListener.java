package com.galrivio.safetyassistant.common.infoblock.listener;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockEditTextCallback;

/**
 * A host of info blocks that takes the text edits their rows ask for as options.
 */
public interface InfoBlockOptionListener extends InfoBlockEditTextCallback {

    void onOptionSelected(int optionNo);

    @Override
    default void onEditTextCallback(int labelId) {
        onOptionSelected(labelId);
    }
}
