package com.galrivio.safetyassistant.presentation.main;

/**
 * Told by the scan list when scans are selected for deletion or export.
 */
public interface DocumentSelectionListener {

    void setSelectedCount(int selectedCount);

    void showSelectionToolbar();

    void showDefaultToolbar();
}
