/*
 * Holds one info block as InfoBlockFactory builds it: a device title, its rows, and the extra
 * stripes passed along with it.
 */
package com.galrivio.safetyassistant.data.infoblocks.model;

import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;

import java.io.Serializable;
import java.util.List;

/**
 * One info block: its label, its key/value rows and the extra stripes shown above them.
 */
public class InfoBlockDescription implements Serializable {

    private final String label;
    private final List<InfoBlockItem> items;
    private final List<DeviceExtraStripeItem> extraStripes;

    public InfoBlockDescription(String label, List<InfoBlockItem> items, List<DeviceExtraStripeItem> extraStripes) {
        this.label = label;
        // The lists are kept as passed, not copied, so later changes by the caller show in the
        // block.
        this.items = items;
        this.extraStripes = extraStripes;
    }

    public String getLabel() {
        return label;
    }

    public List<InfoBlockItem> getItems() {
        return items;
    }

    public List<DeviceExtraStripeItem> getExtraStripes() {
        return extraStripes;
    }
}
