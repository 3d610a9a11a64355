/*
 * Operations the debug cloning screen asks of its presenter: empty the cloning store, fill it from
 * scans, or import a chosen directory.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningentrance;

import android.content.ContentResolver;

import androidx.documentfile.provider.DocumentFile;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DebugCloningEntrancePresenter extends BasePresenter {

    void deleteAll();

    void loadFromDb();

    /**
     * The resolver is used to read the directory's documents.
     */
    void importConfiguration(ContentResolver contentResolver, DocumentFile directory);
}
