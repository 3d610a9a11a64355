package com.galrivio.safetyassistant.data.infoblocks.model;

import java.io.Serializable;

/**
 * One row of an info block: a key and its value, optionally leading to another screen.
 */
public class InfoBlockItem implements Serializable {

    private final String key;
    private final String value;
    private final InfoBlockLink link;

    public InfoBlockItem(String key, String value, InfoBlockLink link) {
        this.key = key;
        this.value = value;
        this.link = link;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Where a tap on the row leads; null when nowhere.
     */
    public InfoBlockLink getLink() {
        return link;
    }
}
