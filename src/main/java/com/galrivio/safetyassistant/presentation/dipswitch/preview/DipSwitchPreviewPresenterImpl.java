/*
 * Shows the full-size switches of one DIP setting. Values are loaded from storage once, when the
 * view is created, and any tap leaves the screen.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.preview;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;

/**
 * All switches of a DIP setting at full size; a tap goes back.
 */
public class DipSwitchPreviewPresenterImpl implements DipSwitchPreviewPresenter {

    private final DipSwitchPreviewContract view;
    private final DipSwitchSetting setting;

    public DipSwitchPreviewPresenterImpl(DipSwitchPreviewContract view, DipSwitchSetting setting) {
        this.view = view;
        this.setting = setting;
    }

    @Override
    public void onViewCreated() {
        view.showPreview(setting.getReceiverType(), setting.getDeviceType(), setting.getDefinition());
        // The layout must be shown first, because each key's value is then pushed to the view
        // separately; values are not loaded again later.
        DipValueMap values = DipValueMap.load(setting);
        for (DipSwitchKey key : values.keySet()) {
            view.setDipValue(key, values.getDipValue(key));
        }
    }

    @Override
    public void onPreviewClicked() {
        view.goBack();
    }
}
