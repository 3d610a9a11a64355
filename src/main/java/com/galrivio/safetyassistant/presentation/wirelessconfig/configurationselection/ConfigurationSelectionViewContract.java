package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationselection;

import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationListResult;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

/**
 * The stored cloning configurations to pick from, and the outcome of loading and deleting them.
 */
public interface ConfigurationSelectionViewContract extends WirelessConfigView {

    void showConfigurations(ConfigurationListResult result);

    void showLoadFailedDialog();

    void showLoadingDialog();

    void hideLoadingDialog();

    void onDocumentsDeleted(int amount);

    void onDeleteFailed();

    void onPartialDeleteResult(int deleted, int failed);
}
