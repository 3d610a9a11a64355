package com.galrivio.safetyassistant.presentation.splashscreen;

/**
 * The splash screen waits for a tap, which its view handles; the presenter has nothing to load.
 */
public class SplashscreenPresenterImpl implements SplashscreenPresenter {

    private final SplashscreenContract view;

    public SplashscreenPresenterImpl(SplashscreenContract view) {
        this.view = view;
    }
}
