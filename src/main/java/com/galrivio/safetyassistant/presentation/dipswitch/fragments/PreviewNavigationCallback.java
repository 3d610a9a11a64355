/*
 * Receives a tap on the DIP switch preview.
 */
package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

public interface PreviewNavigationCallback {
    void onPreviewClicked();
}
