/*
 * User actions of the scan inspector, each handed to its presenter: the navigation chevrons,
 * import, the two exports, reload, the NDEF record and trace dialogs, filter and search, detected
 * edits and a confirmed delete.
 */
package com.galrivio.safetyassistant.presentation.debugshowscan;

import android.content.ContentResolver;

import androidx.documentfile.provider.DocumentFile;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DebugShowScanPresenter extends BasePresenter {

    void onChevronUpClick();

    void onChevronDownClick();

    void onChevronDoubleUpClick();

    void onChevronDoubleDownClick();

    void onImportScanClick();

    void onAddPhotoClick();

    void onExportScanClick();

    void onExportConfigClick();

    void onReloadClick();

    void onShowNdefResponseClick();

    void onShowNdefCommandClick();

    void onShowNdefOffsetsClick();

    void onShowNdefChallengeClick();

    void onShowFingerprintClick();

    void onShowScanMetaDataClick();

    void onShowScanTodoClick();

    /**
     * @param index the chosen filter option, -1 for none
     */
    void onFilterSelected(int index);

    void onSearchTextSubmitted(CharSequence query);

    /**
     * Receives the tree the user picked after requestImportTree.
     */
    void onImportTreeSelected(ContentResolver contentResolver, DocumentFile directory);

    /**
     * Called when the list reports an edited value.
     */
    void onChangeDetected();

    void confirmDelete();
}
