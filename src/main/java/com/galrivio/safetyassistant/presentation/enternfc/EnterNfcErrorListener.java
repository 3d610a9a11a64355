package com.galrivio.safetyassistant.presentation.enternfc;

/**
 * What the NFC screen's fragments ask of their screen when the user taps them.
 */
public interface EnterNfcErrorListener {

    /**
     * Reading failed and the user wants to try again.
     */
    void onReloadRequested();

    /**
     * The user is done with the screen: the tag was read, or reading is cancelled.
     */
    void onFinish();
}
