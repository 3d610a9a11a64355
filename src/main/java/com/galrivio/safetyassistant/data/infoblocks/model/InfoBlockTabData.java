package com.galrivio.safetyassistant.data.infoblocks.model;

import java.io.Serializable;
import java.util.List;

/**
 * The info blocks of a tabbed screen, one tab each, titled with the block's label.
 */
public class InfoBlockTabData implements Serializable {

    private final List<InfoBlockDescription> tabs;

    public InfoBlockTabData(List<InfoBlockDescription> tabs) {
        this.tabs = tabs;
    }

    public List<InfoBlockDescription> getTabs() {
        return tabs;
    }
}
