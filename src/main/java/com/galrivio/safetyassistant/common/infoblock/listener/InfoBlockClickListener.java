package com.galrivio.safetyassistant.common.infoblock.listener;

import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLinkCallback;

/**
 * A host of info blocks that follows the links of their rows as click targets.
 */
public interface InfoBlockClickListener extends InfoBlockLinkCallback {

    void onFieldClicked(ClickTarget target, String blockLabel);

    @Override
    default void onInfoBlockLink(InfoBlockLink link, String blockLabel) {
        onFieldClicked(new ClickTarget(link), blockLabel);
    }
}
