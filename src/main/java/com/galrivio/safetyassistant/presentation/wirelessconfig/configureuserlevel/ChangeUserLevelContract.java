/*
 * Calls the user-level change editor gets from its presenter: it fills the level picker, shows the
 * chosen level, its activation switch and its password with the validation result, and finally
 * returns the edited map.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configureuserlevel;

import androidx.annotation.StringRes;

import com.galrivio.safetyassistant.domain.model.wireless.config.UserLevelConfigurationMap;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

/**
 * The editor of one planned user-level change: the level, whether it stays active and its new
 * password.
 */
public interface ChangeUserLevelContract extends WirelessConfigView {

    void setUserLevel(String userLevel);

    void setPassword(String password);

    void setPasswordEnabled(boolean enabled);

    void showPasswordState(DevicePassword.PasswordValidationResult result);

    void showUserLevels(String[] userLevels);

    void setActivationState(@StringRes int labelId, boolean switchChecked, boolean switchActive);

    /**
     * The map arrives with the change written in and its edited level set to the one chosen.
     */
    void finishWithResult(UserLevelConfigurationMap map);
}
