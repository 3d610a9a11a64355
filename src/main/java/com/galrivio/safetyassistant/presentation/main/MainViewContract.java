package com.galrivio.safetyassistant.presentation.main;

import com.galrivio.safetyassistant.common.ui.model.SortOrder;
import com.galrivio.safetyassistant.common.ui.model.SortType;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;

import java.util.List;

/**
 * What the main screen's presenter asks of its view.
 */
public interface MainViewContract {

    void showLoadingState();

    /**
     * Replaces the list with the first page of scans.
     */
    void showLatestScans(List<ScanDocument> scans);

    /**
     * Appends the next page of scans to the list.
     */
    void appendScans(List<ScanDocument> scans);

    void openScanDetail(String scanId);

    void onDeleteSuccess(int successfulDeletions);

    void onDeleteFailed();

    void onPartialDeleteSuccess(int successfulDeletions, int unsuccessfulDeletions);

    void showExportProgress();

    void onExportSuccess(int successfulExports);

    void onExportFailed();

    /**
     * The first page could not be loaded.
     */
    void showLoadFailedDialog();

    /**
     * A further page could not be loaded.
     */
    void onLoadFailed();

    void hideProgress();

    void startScan();

    void scrollToPositionDelayed(int position);

    void showSortDialog(SortType sortType, SortOrder sortOrder);
}
