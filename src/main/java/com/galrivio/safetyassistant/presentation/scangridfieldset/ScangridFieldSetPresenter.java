/*
 * Presenter of one scanGrid field set screen, adding a hook for a change in the field selection.
 */
package com.galrivio.safetyassistant.presentation.scangridfieldset;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ScangridFieldSetPresenter extends BasePresenter {

    void onFieldSelectionChanged();
}
