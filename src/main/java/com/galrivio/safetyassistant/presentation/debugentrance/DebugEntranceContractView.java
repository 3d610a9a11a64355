package com.galrivio.safetyassistant.presentation.debugentrance;

/**
 * The developer menu, as its presenter drives the import of scans.
 */
public interface DebugEntranceContractView {

    void showImportError(Throwable throwable);

    void showImportSuccess();

    void showImportProgress();

    /**
     * Lets the user pick the directory to import from (Storage Access Framework).
     */
    void openDocumentTree();

    void hideProgress();
}
