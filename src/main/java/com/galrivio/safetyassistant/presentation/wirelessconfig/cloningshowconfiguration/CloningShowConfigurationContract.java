package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowconfiguration;

import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;
import com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.CredentialsListener;

/**
 * One stored cloning configuration as info blocks, with its write, delete and rename.
 */
public interface CloningShowConfigurationContract extends WirelessConfigView, CredentialsListener {

    void showConfiguration(CloningConfiguration config);

    void showDeleteSuccess();

    void showDeleteFailure();

    void reloadConfiguration();

    void showRenameDialog(String docName);

    void showNameEmptyError();

    void showNameNotUniqueError();

    void openConfigurationFor(String docId, int fieldNo);

    void openCloningEditor(String docId, int monitoringCaseNo);

    void showLoadError();

    void showLoadingProgress();

    void showSavingProgress();

    void dismissProgress();

    void openDocument(String docId);

    /**
     * Whether the screen was opened to pick a configuration, which it then hands back.
     */
    boolean isPicker();

    void returnDocumentId(String id);

    void finish();
}
