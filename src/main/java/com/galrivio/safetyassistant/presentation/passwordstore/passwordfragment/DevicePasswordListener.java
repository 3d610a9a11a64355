package com.galrivio.safetyassistant.presentation.passwordstore.passwordfragment;

import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;

/**
 * Receives the password entered in the device password dialog.
 */
public interface DevicePasswordListener {

    void onDevicePasswordEntered(DevicePassword devicePassword);
}
