/*
 * Presenter of the DIP preview fragment; it adds nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DipSwitchFragmentPresenter extends BasePresenter {
}
