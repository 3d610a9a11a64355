package com.galrivio.safetyassistant.presentation.wirelessconfig.configureuserlevel;

import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

public interface ChangeUserLevelPresenter extends WirelessConfigPresenter {

    /**
     * The planned changes, set before the screen is shown; the edited level is the map's.
     */
    void setConfigurationMap(UserLevelConfigurationMap map);

    void onUserLevelSelected(int position);

    void onActivationChanged(boolean active);

    void onPasswordChanged(String password);

    void onSelectClicked();
}
