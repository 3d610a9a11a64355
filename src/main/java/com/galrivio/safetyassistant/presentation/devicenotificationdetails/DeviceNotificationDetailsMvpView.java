/*
 * The calls made on the notification details screen: a dialog when there is no error, otherwise
 * the notification's details.
 */
package com.galrivio.safetyassistant.presentation.devicenotificationdetails;

import com.galrivio.safetyassistant.core.display.notification.DeviceNotificationData;

public interface DeviceNotificationDetailsMvpView {

    void showNoErrorDialog();

    void showErrorDetails(DeviceNotificationData data);
}
