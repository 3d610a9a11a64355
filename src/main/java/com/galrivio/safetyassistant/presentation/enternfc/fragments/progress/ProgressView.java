/*
 * View operations the progress presenter drives: the status text, the step and error list, binding
 * the tap listener and acting on a cancel.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.progress;

import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;

public interface ProgressView {

    void setStatusMessage(String content);

    void setTodoList(NfcTagState nfcTagState, NfcErrorInfo nfcErrorInfo);

    void bindClickListener();

    /**
     * The user cancels the reading.
     */
    void onCancel();
}
