/*
 * Presenter of the licences screen; it adds nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.oslicenses;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface OsLicensesPresenter extends BasePresenter {
}
