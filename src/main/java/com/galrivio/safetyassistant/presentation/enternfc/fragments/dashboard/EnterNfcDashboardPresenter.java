/*
 * Presenter contract for the dashboard fragment, adding nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.dashboard;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface EnterNfcDashboardPresenter extends BasePresenter {
}
