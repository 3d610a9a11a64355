/*
 * The full-size preview screen: draw the layout for a setting, set each key's value one by one,
 * and leave the screen.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.preview;

import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchDefinition;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

public interface DipSwitchPreviewContract {

    void showPreview(ReceiverType receiverType, DipDeviceType dipDeviceType, DipSwitchDefinition dipSwitchDefinition);

    void setDipValue(DipSwitchKey key, int dipValue);

    void goBack();
}
