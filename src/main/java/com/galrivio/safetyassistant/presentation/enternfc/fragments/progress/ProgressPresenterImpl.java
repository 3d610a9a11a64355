package com.galrivio.safetyassistant.presentation.enternfc.fragments.progress;

import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;
import com.galrivio.safetyassistant.domain.nfc.state.NfcTagState;

/**
 * Shows the status message and list of the reading; a tap on the screen cancels it.
 */
public class ProgressPresenterImpl implements ProgressPresenter {

    private final ProgressView view;

    public ProgressPresenterImpl(ProgressView view) {
        this.view = view;
    }

    @Override
    public void onViewCreated() {
        view.bindClickListener();
    }

    @Override
    public void onCancel() {
        view.onCancel();
    }

    @Override
    public void onComplete() {
        // Completion is shown as the done state with null errors, so no error information is
        // passed along.
        view.setTodoList(NfcTagState.done, null);
    }

    @Override
    public void showMessage(String content) {
        view.setStatusMessage(content);
    }

    @Override
    public void showState(NfcTagState nfcTagState, NfcErrorInfo nfcErrorInfo) {
        view.setTodoList(nfcTagState, nfcErrorInfo);
    }
}
