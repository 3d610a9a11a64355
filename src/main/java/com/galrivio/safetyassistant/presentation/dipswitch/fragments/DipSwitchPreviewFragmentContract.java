/*
 * What a DIP preview fragment shows: the switch layout for a receiver type, device type and
 * definition; the current values; error stripes for conflicting keys; and a redraw of its content.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchDefinition;
import com.galrivio.safetyassistant.core.ui.dipswitch.DipValueMap;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.presentation.dip.model.DipDeviceType;

import java.util.Collection;

public interface DipSwitchPreviewFragmentContract {

    void showErrors(Collection<ErrorStripeModel> models);

    void refreshContent();

    void updateDipValues(DipValueMap dipValues);

    void showPreview(ReceiverType receiverType, DipDeviceType dipDeviceType, DipSwitchDefinition dipSwitchDefinition);
}
