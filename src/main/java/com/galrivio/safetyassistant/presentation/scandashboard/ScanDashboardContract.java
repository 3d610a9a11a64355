/*
 * Callbacks through which the dashboard presenter drives the screen: showing the loaded scan, the
 * progress and error states of the PDF report and of delete, and navigation to the scan's other
 * screens, several of them keyed by the scan's document id.
 */
package com.galrivio.safetyassistant.presentation.scandashboard;

import android.net.Uri;

import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.scan.dashboard.DashboardLink;
import com.galrivio.safetyassistant.model.scan.dashboard.ScanDashboardData;

import java.io.File;

/**
 * The dashboard of one scan, as its presenter drives it.
 */
public interface ScanDashboardContract {

    void showScan(ScanDashboardData scanDashboardData, String docId);

    void returnResult(String docId);

    void returnToList();

    /**
     * photos is varargs; share in the presenter passes none, so only the PDF goes out.
     */
    void shareReport(CharSequence name, long timestamp, File pdfFile, Uri... photos);

    void showPdfProgress();

    void showPdfError();

    /**
     * share calls this on success and on failure, each time before it shares the report or shows
     * the error.
     */
    void hideProgressDialog();

    void showDeleteError();

    void openLink(DashboardLink link, String docId);

    void openDebugScan(String docId);

    void onExtraStripeClicked(DeviceExtraStripeItem deviceExtraStripeItem);

    void openDocumentDetails(String docId);

    void openDocument(String docId);

    void openErrorDetails(PowerUpEventKey eventKey);
}
