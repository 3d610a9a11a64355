/*
 * Presenter of the full-size preview; it only adds handling of a tap.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.preview;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DipSwitchPreviewPresenter extends BasePresenter {

    void onPreviewClicked();
}
