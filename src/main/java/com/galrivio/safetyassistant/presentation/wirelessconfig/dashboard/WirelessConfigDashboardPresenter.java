/*
 * Actions of the wireless configuration dashboard: picking the configuration to write, editing and
 * removing user-level changes, and logging in to write them.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard;

import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

import java.util.Set;

public interface WirelessConfigDashboardPresenter extends WirelessConfigPresenter {

    void onReferenceConfigClicked();

    void onFutureConfigClicked();

    void toggleFutureConfigSelection();

    void onDownloadClicked();

    /**
     * Edit the change of the level; null: a new change.
     */
    void onUserLevelSelected(SopasUserLevel userLevel);

    /**
     * futureSelected also drops the configuration to write; userLevels lists the changes to
     * remove.
     */
    void removeSelectedChanges(boolean futureSelected, Set<SopasUserLevel> userLevels);

    void onDocumentSelected(String docId);

    /**
     * Takes the whole map the user-level editor returned.
     */
    void onUserLevelConfigurationChanged(UserLevelConfigurationMap map);

    void login(LoginRequest request);
}
