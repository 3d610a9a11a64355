package com.galrivio.safetyassistant.presentation.debugentrance;

import android.content.ContentResolver;

import androidx.documentfile.provider.DocumentFile;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DebugEntrancePresenter extends BasePresenter {

    void selectImportDirectory();

    /**
     * Imports the scan files (JSON, as the scan inspector exports them) of the directory into the
     * scan database.
     */
    void importScan(ContentResolver contentResolver, DocumentFile directory);
}
