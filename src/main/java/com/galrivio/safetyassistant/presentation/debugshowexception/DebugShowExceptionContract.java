package com.galrivio.safetyassistant.presentation.debugshowexception;

/**
 * The screen that shows an exception to a developer.
 */
public interface DebugShowExceptionContract {

    void showException(Throwable e);
}
