package com.galrivio.safetyassistant.common.ui.model;

/**
 * What the scan list is sorted by.
 */
public enum SortType {
    date,
    name
}
