package com.galrivio.safetyassistant.presentation.debugshowscan;

/**
 * What the list of a scan's SOPAS variables reports to its screen.
 */
public interface ScanViewActions {

    /**
     * The user changed a value of the scan data in the list.
     */
    default void onDataChanged() {
    }
}
