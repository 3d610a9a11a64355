/*
 * Actions of the screen that shows one stored cloning configuration: writing it, logging in,
 * deleting, renaming, and opening its fields, its monitoring cases or its raw document.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowconfiguration;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

public interface CloningShowConfigurationPresenter extends WirelessConfigPresenter {

    void writeConfiguration();

    void login(LoginRequest request);

    void deleteConfiguration();

    void showDebugConfiguration();

    void openField(int fieldNo);

    void openMonitoringCase(int monitoringCaseNo);

    void renameConfiguration(String name);

    /**
     * Called when an info block row asks to edit its text.
     */
    void selectOption(int optionNo);
}
