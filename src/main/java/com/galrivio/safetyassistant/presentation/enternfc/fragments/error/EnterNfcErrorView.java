package com.galrivio.safetyassistant.presentation.enternfc.fragments.error;

/**
 * The failed read: its status list blinks red, a tap asks the NFC screen to try again.
 */
public interface EnterNfcErrorView {
}
