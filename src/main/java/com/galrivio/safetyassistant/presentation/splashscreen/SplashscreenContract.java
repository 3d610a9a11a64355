package com.galrivio.safetyassistant.presentation.splashscreen;

/**
 * What the splash screen's presenter may ask of its view.
 */
public interface SplashscreenContract {

    /**
     * Leaves the splash screen for the next one.
     */
    void navigateToNext();
}
