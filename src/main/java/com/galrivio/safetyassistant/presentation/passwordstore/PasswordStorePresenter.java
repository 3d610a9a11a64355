/*
 * Adds to the wireless-configuration presenter a default-password switch, deletion of a set of
 * devices and a call for a completed login. The implementation redraws the store after deletion
 * and after login.
 */
package com.galrivio.safetyassistant.presentation.passwordstore;

import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.presentation.wirelessconfig.WirelessConfigPresenter;

import java.util.Set;

public interface PasswordStorePresenter extends WirelessConfigPresenter {

    void setDefaultPasswordEnabled(boolean enabled);

    void deleteDevices(Set<DeviceEntry> devices);

    void onLoggedIn();
}
