package com.galrivio.safetyassistant.presentation.main;

/**
 * Told by the scan list when a scan is tapped (outside selection mode).
 */
public interface LatestScansListener {

    /**
     * The scan with the given id was tapped.
     */
    void onScanClicked(String docId);
}
