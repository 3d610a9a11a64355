package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningshowconfiguration;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

import java.io.File;

/**
 * The SOPAS data of a stored cloning configuration, for developers.
 */
public interface DebugCloningShowConfigurationContract extends WirelessConfigView {

    void showLoadError(Throwable throwable);

    /**
     * The presenter passes the configuration key as the file name.
     */
    void showVerifyError(String fileName, Throwable throwable);

    void showUnverifyError(String fileName, Throwable throwable);

    /**
     * Receives a ScanDocument assembled from the cloning configuration, with an empty list in its
     * constructor.
     */
    void showConfiguration(ScanDocument document);

    /**
     * Used when the configuration holds no devices.
     */
    void showEmptyState();

    void showScanContent(ScanData scanData);

    void showWritingError(String fileName, Throwable cause);

    /**
     * Receives the JSON file written to the public Downloads directory.
     */
    void showExportSuccess(File exportFile);

    void showExportError(Throwable exportError);

    void showChangeFailed(Exception error);
}
