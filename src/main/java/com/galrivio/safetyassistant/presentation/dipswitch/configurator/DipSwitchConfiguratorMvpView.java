/*
 * What the DIP configurator screen must do for its presenter: show the preview and refresh it,
 * open a key's selection screen for a result, open the details, report errors and restart for
 * another device type. Being a DipSwitchPreviewFragmentHost, it also takes taps from the embedded
 * preview.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.configurator;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;
import com.galrivio.safetyassistant.presentation.dipswitch.fragments.DipSwitchPreviewFragmentHost;

public interface DipSwitchConfiguratorMvpView extends DipSwitchPreviewFragmentHost {

    void selectDipSwitchKey(DipSwitchKey dipSwitchKey);

    void showPreview(DipValueMap dipValueMap);

    void refresh();

    /**
     * The request code is handed back to the presenter's onActivityResult, which reloads only for
     * REQUEST_SELECTION.
     */
    void startForResult(DipSwitchKey key, int requestCode, DipSwitchSetting setting);

    void openDetails(DipSwitchSetting setting);

    void showErrorMessage(int title, int message);

    void onDipSwitchChanged(int idx, int faultSetting);

    void restartWithDeviceType(DipDeviceType deviceType);

    void reload();
}
