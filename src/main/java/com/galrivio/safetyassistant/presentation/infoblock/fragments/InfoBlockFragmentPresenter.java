/*
 * Presenter contract for one info block fragment, adding nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface InfoBlockFragmentPresenter extends BasePresenter {
}
