/*
 * Presenter of the exception screen; adds nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.debugshowexception;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DebugShowExceptionPresenter extends BasePresenter {
}
