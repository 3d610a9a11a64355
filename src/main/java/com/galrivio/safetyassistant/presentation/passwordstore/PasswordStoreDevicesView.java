/*
 * Receives the device set to list, the notice that devices were deleted, and the device whose
 * details should open.
 */
package com.galrivio.safetyassistant.presentation.passwordstore;

import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;

import java.util.Set;

/**
 * The device list of the password store.
 */
public interface PasswordStoreDevicesView {

    void showDevices(Set<DeviceEntry> devices);

    void onDevicesDeleted();

    void openDeviceDetail(DeviceEntry device);
}
