/*
 * Holds the exception it was built with and hands it to the view once the view is created; the
 * presenter does nothing else.
 */
package com.galrivio.safetyassistant.presentation.debugshowexception;

/**
 * Shows the exception the screen was opened with.
 */
public class DebugShowExceptionPresenterImpl implements DebugShowExceptionPresenter {

    private final DebugShowExceptionContract view;
    private final Throwable exception;

    public DebugShowExceptionPresenterImpl(DebugShowExceptionContract view, Throwable exception) {
        this.view = view;
        this.exception = exception;
    }

    @Override
    public void onViewCreated() {
        view.showException(exception);
    }
}
