/*
 * Receives the DIP key of a tapped row in the group list.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import com.galrivio.safetyassistant.core.ui.dipswitch.DipSwitchKey;

public interface DipGroupNavigationCallback {
    void onDipGroupClicked(DipSwitchKey key);
}
