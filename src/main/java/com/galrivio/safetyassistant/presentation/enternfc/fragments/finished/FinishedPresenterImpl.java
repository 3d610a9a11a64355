/*
 * Keeps the finished view passed in and overrides no presenter method.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

public class FinishedPresenterImpl implements FinishedPresenter {

    private final FinishedView view;

    public FinishedPresenterImpl(FinishedView view) {
        this.view = view;
    }
}
