package com.galrivio.safetyassistant.presentation.enternfc;

import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;

/**
 * What the NFC screen shows while a tag is read.
 */
public interface ProgressCallbacks {

    void showMessage(String message);

    void showState(NfcTagState state, NfcErrorInfo errorInfo);

    void onComplete();
}
