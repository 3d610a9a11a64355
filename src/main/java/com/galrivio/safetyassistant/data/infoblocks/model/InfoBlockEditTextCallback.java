package com.galrivio.safetyassistant.data.infoblocks.model;

/**
 * The host of info blocks: edits the text with the given label (a string resource).
 */
public interface InfoBlockEditTextCallback {
    void onEditTextCallback(int labelId);
}
