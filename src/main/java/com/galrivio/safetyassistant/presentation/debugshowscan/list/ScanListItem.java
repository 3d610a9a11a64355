package com.galrivio.safetyassistant.presentation.debugshowscan.list;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the tree of a scan's SOPAS variables: a cascade device (top level), a variable, or an
 * element of a variable's structure or list.
 */
public class ScanListItem {

    private final ScanListItem parent;
    private final String key;
    private Object value;
    private final List<ScanListItem> children = new ArrayList<>();
    private boolean expanded;

    ScanListItem(ScanListItem parent, String key, Object value) {
        this.parent = parent;
        this.key = key;
        this.value = value;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    /**
     * The row above in the tree; null for a device.
     */
    public ScanListItem getParent() {
        return parent;
    }

    public String getKey() {
        return key;
    }

    /**
     * The JSON value of a leaf; null for a device.
     */
    public Object getValue() {
        return value;
    }

    void setValue(Object value) {
        this.value = value;
    }

    public List<ScanListItem> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }
}
