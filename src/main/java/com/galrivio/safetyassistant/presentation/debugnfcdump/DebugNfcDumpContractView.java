package com.galrivio.safetyassistant.presentation.debugnfcdump;

/**
 * The screen that copies the raw content of a tag to the phone and back.
 */
public interface DebugNfcDumpContractView {

    /**
     * @param text when the stored dump was pulled
     */
    void showDumpCreatedAt(String text);

    void showTagConnected();

    void showTagNotConnected();

    void showProgress();

    void hideProgress();

    void showPushTagLost();

    void showPullSuccess();

    void showPushSuccess();

    void showError(Throwable throwable);
}
