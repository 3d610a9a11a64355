/*
 * Callbacks for row taps: a link to open, or the label id of a text to edit.
 */
package com.galrivio.safetyassistant.presentation.infoblock.adapter;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;

public interface InfoBlockAdapterListener {

    void onLinkClicked(InfoBlockLink link);

    void onEditTextCallback(int labelId);
}
