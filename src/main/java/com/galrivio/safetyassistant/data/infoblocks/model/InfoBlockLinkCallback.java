package com.galrivio.safetyassistant.data.infoblocks.model;

/**
 * The host of info blocks: follows the link of a row of the block with the given label.
 */
public interface InfoBlockLinkCallback {
    void onInfoBlockLink(InfoBlockLink link, String blockLabel);
}
