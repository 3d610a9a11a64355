package com.galrivio.safetyassistant.presentation.enternfc.fragments.help;

import com.galrivio.safetyassistant.domain.nfc.error.M24srErrorInfo;

/**
 * The help video on how to hold the phone to a device, with what went wrong last time.
 */
public interface HelpView {

    void showConnectionError();

    void showM24srError(M24srErrorInfo errorInfo);

    void showContentInterpretationError();

    void showChecksumError();

    void showNdefCorruptError();

    void showTagLostError();

    void showChangeApplicationError();

    void showCouldNotReadError();

    void showGenericError();

    void showError(String headline, String description);

    void hideError();

    void showException(Throwable throwable);
}
