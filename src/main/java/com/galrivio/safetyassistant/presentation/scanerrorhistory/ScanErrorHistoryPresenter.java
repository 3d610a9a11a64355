/*
 * Presenter of the error history screen, adding no methods to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.scanerrorhistory;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ScanErrorHistoryPresenter extends BasePresenter {
}
