package com.galrivio.safetyassistant.core.data.model;

/**
 * The two receiver variants of a light grid.
 */
public enum ReceiverType {
    classic, extended
}
