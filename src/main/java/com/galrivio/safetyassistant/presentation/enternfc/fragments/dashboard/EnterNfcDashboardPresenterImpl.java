/*
 * Keeps the dashboard view passed in and overrides no presenter method of its own.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.dashboard;

public class EnterNfcDashboardPresenterImpl implements EnterNfcDashboardPresenter {

    private final EnterNfcDashboardView view;

    public EnterNfcDashboardPresenterImpl(EnterNfcDashboardView view) {
        this.view = view;
    }
}
