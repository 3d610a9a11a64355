/*
 * Shows the options of one DIP key, taking the setting and the key from the screen's extras. On
 * creation every key's current option goes to the view, and then the option list for this key.
 * Each option checked is written to the value map and saved straight away, then shown.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.selection;

import static com.galrivio.safetyassistant.navigation.IntentExtras.EXTRA_DIP_SWITCH_KEY;
import static com.galrivio.safetyassistant.navigation.IntentExtras.INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING;

import android.os.Bundle;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;

/**
 * The options of one DIP key of the user's setting; the option checked is kept at once.
 */
public class DipSwitchSelectionPresenterImpl implements DipSwitchSelectionPresenter {

    private final DipSwitchSelectionContract view;
    private final DipSwitchSetting setting;
    private final DipSwitchKey key;
    private final DipValueMap values;

    public DipSwitchSelectionPresenterImpl(DipSwitchSelectionContract view, Bundle extras) {
        this.view = view;
        // The extras must hold both the setting and the key, because the setting is used at once
        // to load the values.
        this.setting = (DipSwitchSetting) extras.getSerializable(INTENT_EXTRA_SYSTEMPLUG_DIP_SETTING);
        this.key = (DipSwitchKey) extras.getSerializable(EXTRA_DIP_SWITCH_KEY);
        // The map is loaded once and held, so every later change and save works on this same map.
        this.values = DipValueMap.load(setting);
    }

    @Override
    public void onViewCreated() {
        view.showPreview(setting.getDeviceType(), setting.getDefinition());
        // Every key, this one included, is passed with its current option, so the view can show
        // each value and enable keys according to the selected key.
        for (DipSwitchKey other : values.keySet()) {
            view.onSelectionChanged(key, other, values.getDipValue(other));
        }
        view.showSelection(key, values.getDipValue(key));
    }

    @Override
    public void onOptionChecked(Integer index) {
        // Saving on each check means the configurator sees the choice when it reloads, with no
        // separate confirm step.
        values.setDipValue(key, index);
        values.save(setting);
        view.onSelectionChanged(key, key, index);
    }
}
