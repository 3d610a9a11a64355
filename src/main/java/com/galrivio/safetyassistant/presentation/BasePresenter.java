package com.galrivio.safetyassistant.presentation;

import android.content.Intent;

/**
 * Presenter of a screen. BaseView and MvpFragment hand their lifecycle on to it; a presenter
 * overrides only the steps it needs.
 */
public interface BasePresenter {

    /**
     * The view is bound and set up.
     */
    default void onViewCreated() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onDestroy() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onNewIntent(Intent intent) {
    }
}
