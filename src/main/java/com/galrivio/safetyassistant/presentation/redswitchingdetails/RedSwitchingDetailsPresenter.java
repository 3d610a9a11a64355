/*
 * Presenter of the switch-off event details screen, adding nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.redswitchingdetails;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface RedSwitchingDetailsPresenter extends BasePresenter {
}
