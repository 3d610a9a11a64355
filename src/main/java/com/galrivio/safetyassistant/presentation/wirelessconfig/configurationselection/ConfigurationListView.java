package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

/**
 * Opens a configuration of the list.
 */
public interface ConfigurationListView {

    void openDocumentDetail(String docId);
}
