package com.galrivio.safetyassistant.data.infoblocks.model;

import com.galrivio.dataexmachina.R;

/**
 * The info blocks a document can be shown as; the name is what an intent carries.
 */
public enum InfoBlockType {
    /**
     * A block for each device of the document with the single values it answered with.
     */
    device_information(R.string.info_block_title_device_information);

    private final int titleRes;

    InfoBlockType(int titleRes) {
        this.titleRes = titleRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
