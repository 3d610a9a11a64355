/*
 * Keeps one DipSwitchSetting and opens a DIP key's selection screen with it. changeDipSwitch first
 * stores the given option for the key in that row, then opens the same screen. When the selection
 * screen returns with REQUEST_SELECTION, the view is told to reload, and reloadSettings reads the
 * values back from storage into the preview.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.configurator;

import android.content.Intent;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import java.util.List;

/**
 * The user's DIP settings of an extended receiver of one device type: a key opens in the selection
 * screen, whose choice is shown when it returns.
 */
public class DipSwitchConfiguratorPresenterImpl implements DipSwitchConfiguratorPresenter {

    /**
     * Only results with this code trigger a reload; any other request code is ignored.
     */
    static final int REQUEST_SELECTION = 1;

    private final DipSwitchConfiguratorMvpView view;
    private final DipDeviceType deviceType;
    private final DipSwitchSetting setting;

    public DipSwitchConfiguratorPresenterImpl(DipSwitchConfiguratorMvpView view, DipDeviceType deviceType) {
        this.view = view;
        this.deviceType = deviceType;
        // The setting is built once, so every load and save in this presenter goes through the
        // same setting.
        this.setting = new DipSwitchSetting(ReceiverType.extended, deviceType, true);
    }

    @Override
    public void selectDipSwitchKey(DipSwitchKey key) {
        view.startForResult(key, REQUEST_SELECTION, setting);
    }

    @Override
    public void changeDipSwitch(int idx, int faultSetting) {
        List<DipSwitchKey> keys = setting.getDefinition().getKeys();
        // The index is checked against the definition's keys. With four keys, for example, -1 or 4
        // shows the unknown-switch error and saves nothing.
        if (idx < 0 || idx >= keys.size()) {
            view.showErrorMessage(R.string.general_error, R.string.dip_switch_error_unknown_switch);
            return;
        }
        // The value is saved before the selection screen opens, because that screen loads its
        // values from the same setting when it is built and so starts on the new option.
        DipValueMap values = DipValueMap.load(setting);
        values.setDipValue(keys.get(idx), faultSetting);
        values.save(setting);
        selectDipSwitchKey(keys.get(idx));
    }

    @Override
    public void changeDeviceType(DipDeviceType newDeviceType) {
        // Picking the current type does nothing; only a different type restarts the view.
        if (newDeviceType != deviceType) {
            view.restartWithDeviceType(newDeviceType);
        }
    }

    @Override
    public void reloadSettings() {
        // Values are loaded fresh from storage, so choices saved by the selection screen appear
        // here.
        view.showPreview(DipValueMap.load(setting));
        view.refresh();
    }

    @Override
    public void onPreviewClicked() {
        view.openDetails(setting);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is not checked, so the view reloads even when the selection screen was
        // left without a change.
        if (requestCode == REQUEST_SELECTION) {
            view.reload();
        }
    }
}
