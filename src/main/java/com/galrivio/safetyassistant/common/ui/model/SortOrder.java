/*
 * The direction a sorted list runs: smallest first or largest first.
 */
package com.galrivio.safetyassistant.common.ui.model;

public enum SortOrder {
    ascending,
    descending
}
