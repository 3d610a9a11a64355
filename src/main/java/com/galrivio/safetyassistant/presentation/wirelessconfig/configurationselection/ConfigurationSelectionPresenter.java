/*
 * Presenter of the configuration list: reloads the list on request and deletes configurations by
 * their identifiers.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

import java.util.Set;

public interface ConfigurationSelectionPresenter extends WirelessConfigPresenter {

    void retryLoad();

    void deleteDocuments(Set<String> identifiers);
}
