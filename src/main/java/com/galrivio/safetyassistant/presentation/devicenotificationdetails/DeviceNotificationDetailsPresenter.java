/*
 * Presenter of the device notification details; adds nothing to BasePresenter.
 */
package com.galrivio.safetyassistant.presentation.devicenotificationdetails;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface DeviceNotificationDetailsPresenter extends BasePresenter {
}
