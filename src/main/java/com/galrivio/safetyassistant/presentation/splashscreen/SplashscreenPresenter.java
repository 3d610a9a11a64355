/*
 * Presenter of the splash screen; it adds nothing to the base presenter.
 */
package com.galrivio.safetyassistant.presentation.splashscreen;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface SplashscreenPresenter extends BasePresenter {
}
