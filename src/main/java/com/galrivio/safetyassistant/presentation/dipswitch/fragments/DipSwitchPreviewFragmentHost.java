package com.galrivio.safetyassistant.presentation.dipswitch.fragments;

/**
 * The activity a DipSwitchPreviewFragmentView is attached to: it handles taps on the DIP groups,
 * the previews and the error stripes.
 */
public interface DipSwitchPreviewFragmentHost extends DipGroupNavigationCallback, PreviewNavigationCallback, ErrorNavigationCallback {
}
