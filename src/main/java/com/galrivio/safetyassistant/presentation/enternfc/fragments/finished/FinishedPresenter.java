/*
 * Presenter contract for the finished fragment, adding nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.finished;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface FinishedPresenter extends BasePresenter {
}
