/*
 * Presenter contract for the progress fragment: cancel and completion events, plus the status
 * message and state updates it forwards to its view.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.progress;

import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ProgressPresenter extends BasePresenter {

    void onCancel();

    void onComplete();

    void showMessage(String content);

    void showState(NfcTagState nfcTagState, NfcErrorInfo nfcErrorInfo);
}
