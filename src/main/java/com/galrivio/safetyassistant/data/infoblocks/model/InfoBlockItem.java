package com.galrivio.safetyassistant.data.infoblocks.model;

import java.io.Serializable;

/**
 * One row of an info block: a key and its value, optionally leading to another screen or edited
 * by the host.
 */
public class InfoBlockItem implements Serializable {

    private final String key;
    private final String value;
    private final InfoBlockLink link;
    private final int editTextLabelId;

    public InfoBlockItem(String key, String value, InfoBlockLink link) {
        this.key = key;
        this.value = value;
        this.link = link;
        this.editTextLabelId = 0;
    }

    /**
     * A row whose text the host edits on a tap, named by the string resource of its label.
     */
    public InfoBlockItem(String key, String value, int editTextLabelId) {
        this.key = key;
        this.value = value;
        this.link = null;
        this.editTextLabelId = editTextLabelId;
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

    /**
     * The label of the text a tap on the row edits; 0 when none.
     */
    public int getEditTextLabelId() {
        return editTextLabelId;
    }
}
