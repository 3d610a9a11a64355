/*
 * Presenter contract for the error fragment, adding nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.enternfc.fragments.error;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface EnterNfcErrorPresenter extends BasePresenter {
}
