package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowfieldset;

import com.galrivio.safetyassistant.data.device.scangrid.config.fieldset.FieldSet;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigView;

/**
 * One field set of a stored cloning configuration, read only.
 */
public interface CloningShowFieldSetContract extends WirelessConfigView {

    void showFieldSetPreview(FieldSet fieldSet);

    void showFieldSetData(FieldSet fieldSet, int fieldSetNo);

    void showError(Throwable error);
}
