/*
 * The calls the scan inspector's presenter makes on its screen. They cover scrolling through the
 * variable list, showing a scan's details, SOPAS data and NDEF records, and reporting the results
 * of export, import, reload, save and delete. They also open other screens and pass the search
 * text and device filter on to the list. The presenter passes null to a record view when the scan
 * lacks that record.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan;

import android.util.Pair;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefChallenge;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefCommand;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefFingerprint;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefOffsets;
import com.galrivio.safetyassistant.domain.ndef.data.model.NdefResponse;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

import java.io.File;

/**
 * The scan inspector, as its presenter drives it.
 */
public interface DebugShowScanMvpView {

    void scrollToPrevious();

    void scrollToNext();

    void scrollToPreviousExpanded();

    void scrollToNextExpanded();

    void showScanDetails(String docId, ScanDocument scanDocument);

    void showResponse(NdefResponse response);

    void showOffsets(NdefOffsets offsets);

    void showChallenge(NdefChallenge challenge);

    void showFingerprint(NdefFingerprint fingerprint);

    void showCommand(NdefCommand command);

    void showWriteError(String filename, Throwable t);

    void showExportError(Throwable throwable);

    void showExportSuccess(File file);

    /**
     * Opens the dashboard of a scan.
     */
    void openDocument(String docId);

    /**
     * Opens the photos and comment of the scan.
     */
    void openMeta(String docId);

    void showScanData(ScanData scanData);

    void showImportError(Throwable t);

    void showStatusDialog(String docId, ScanDocument scanDocument);

    void showReloadError(Throwable t);

    /**
     * version is the stored version string, possibly null; appVersion is the version this app
     * writes.
     */
    void showUnknownVersionError(String version, String appVersion, Throwable t);

    void showNdefTrace(NfcErrorInfo errorInfo);

    void showDeleteSuccess();

    void showDeleteError(Throwable t);

    void showChangeError(Exception e);

    void requestImportTree();

    /**
     * Option 0 is "all", followed by the device keys; an option's index is what onFilterSelected
     * later receives.
     */
    void showFilterOptions(String[] options);

    /**
     * The query and filter are always applied together; a null filter means every device.
     */
    void onFilterSubmitted(CharSequence query, Pair<CascadeType, SenderReceiverType> filter);
}
