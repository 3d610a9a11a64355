package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelChanges;
import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

/**
 * The wireless configuration of a read device: its configuration, the configuration to write
 * ("future"), the planned user-level changes and their selection.
 */
public interface WirelessConfigDashboardContract extends WirelessConfigView, CredentialsListener {

    void showReferenceConfig(ConfigurationItem configurationItem);

    void showFutureConfig(ConfigurationItem configurationItem);

    void showUserLevelChanges(UserLevelChanges userLevelChanges);

    void enterSelectionMode();

    void exitSelectionMode();

    void updateSelectionCount(int count);

    void onChangesRemoved();

    void toggleFutureConfig();

    /**
     * A change of the list was clicked (null: the entry that adds a change).
     */
    void onChangeClicked(SopasUserLevel userLevel);

    void openDocumentPicker(String docId);

    void openConfigFile(DeviceDescriptor descriptor);

    void openUserLevelEditor(UserLevelConfigurationMap userLevelConfigurationMap);
}
