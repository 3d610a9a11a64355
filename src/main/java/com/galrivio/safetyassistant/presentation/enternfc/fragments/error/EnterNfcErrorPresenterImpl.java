/*
 * Holds the error view and the EnterNfcErrorListener passed in at construction. This class
 * overrides no method of BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.error;

import com.galrivio.safetyassistant.presentation.enternfc.EnterNfcErrorListener;

public class EnterNfcErrorPresenterImpl implements EnterNfcErrorPresenter {

    private final EnterNfcErrorView view;
    private final EnterNfcErrorListener listener;

    public EnterNfcErrorPresenterImpl(EnterNfcErrorView view, EnterNfcErrorListener listener) {
        this.view = view;
        this.listener = listener;
    }
}
