package com.galrivio.safetyassistant.presentation.dipswitch.configurator;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.presentation.BasePresenter;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

public interface DipSwitchConfiguratorPresenter extends BasePresenter {

    void selectDipSwitchKey(DipSwitchKey key);

    /**
     * Opens the DIP key in the given row of the list, set to the option faultSetting.
     */
    void changeDipSwitch(int idx, int faultSetting);

    void changeDeviceType(DipDeviceType deviceType);

    void reloadSettings();

    void onPreviewClicked();
}
