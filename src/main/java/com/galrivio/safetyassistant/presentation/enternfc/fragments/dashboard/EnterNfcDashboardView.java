package com.galrivio.safetyassistant.presentation.enternfc.fragments.dashboard;

/**
 * The developer dashboard: it hands its choices straight to the NFC screen.
 */
public interface EnterNfcDashboardView {
}
