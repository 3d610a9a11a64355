/*
 * Presenter of a read-only field set of a cloning configuration, with a hook for toggling fields.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.cloningshowfieldset;

import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

public interface CloningShowFieldSetPresenter extends WirelessConfigPresenter {

    void onFieldToggled();
}
