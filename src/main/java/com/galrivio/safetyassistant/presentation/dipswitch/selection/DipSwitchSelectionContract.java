package com.galrivio.safetyassistant.presentation.dipswitch.selection;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchDefinition;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

public interface DipSwitchSelectionContract {

    void showSelection(DipSwitchKey key, int selectedIndex);

    /**
     * The option of key changed is shown; the enabled keys follow the selected key.
     */
    void onSelectionChanged(DipSwitchKey selected, DipSwitchKey changed, int selectedIndex);

    void showPreview(DipDeviceType deviceType, DipSwitchDefinition dipSwitchDefinition);
}
