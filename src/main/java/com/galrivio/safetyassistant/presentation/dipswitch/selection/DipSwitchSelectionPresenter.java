/*
 * Presenter of one key's option list; it receives the index of the option checked.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.selection;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DipSwitchSelectionPresenter extends BasePresenter {

    void onOptionChecked(Integer index);
}
