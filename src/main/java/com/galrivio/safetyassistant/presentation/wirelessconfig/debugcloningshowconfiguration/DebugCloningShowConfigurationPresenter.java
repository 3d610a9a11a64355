/*
 * Debug-screen actions for one stored cloning configuration, added to the shared wireless
 * configuration presenter: export, verification flags and reload.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.debugcloningshowconfiguration;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

public interface DebugCloningShowConfigurationPresenter extends WirelessConfigPresenter {

    void exportScan();

    void verifyConfiguration();

    void unverifyConfiguration();

    void reload();
}
