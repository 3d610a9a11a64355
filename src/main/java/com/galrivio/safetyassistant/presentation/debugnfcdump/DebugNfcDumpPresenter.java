package com.galrivio.safetyassistant.presentation.debugnfcdump;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DebugNfcDumpPresenter extends BasePresenter {

    /**
     * Copies the whole NDEF file of the tag into the stored dump.
     */
    void pullDump();

    /**
     * Writes the stored dump onto the tag.
     */
    void pushDump();
}
