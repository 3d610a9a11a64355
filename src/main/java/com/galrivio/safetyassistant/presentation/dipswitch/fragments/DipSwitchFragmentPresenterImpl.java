/*
 * Drives a DIP preview fragment for one setting. The switch layout is shown once, when the view is
 * created. On every resume the values are loaded from storage again and passed to the view, and
 * each key that getConflicts reports becomes one error stripe.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchSetting;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the previews of a DIP setting; each time the screen comes to the front, the values set and
 * the errors among them.
 */
public class DipSwitchFragmentPresenterImpl implements DipSwitchFragmentPresenter {

    private final DipSwitchPreviewFragmentContract view;
    private final DipSwitchSetting setting;

    public DipSwitchFragmentPresenterImpl(DipSwitchPreviewFragmentContract view, DipSwitchSetting setting) {
        this.view = view;
        this.setting = setting;
    }

    @Override
    public void onViewCreated() {
        // The layout depends only on the setting, so it is sent just once.
        view.showPreview(setting.getReceiverType(), setting.getDeviceType(), setting.getDefinition());
    }

    @Override
    public void onResume() {
        // Reloading on each resume brings in options saved on another screen, such as the
        // selection screen, when this one comes back.
        DipValueMap values = DipValueMap.load(setting);
        view.updateDipValues(values);
        List<ErrorStripeModel> errors = new ArrayList<>();
        for (DipSwitchKey key : values.getConflicts()) {
            errors.add(DipErrorLocator.createError(key));
        }
        // The list is passed even when it is empty, so the view always gets the current set of
        // stripes.
        view.showErrors(errors);
    }
}
