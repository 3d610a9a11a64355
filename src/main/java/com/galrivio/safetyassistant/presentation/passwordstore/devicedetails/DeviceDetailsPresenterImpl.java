/*
 * Works on the device given at construction through the password store inherited from the base
 * presenter. loadDevice lists the levels that have passwords, and selectUser builds a
 * DeviceDetails for the dialog. Saving, logging out and a logout request each end with refresh,
 * which hands the device back to the view to show.
 */
package com.galrivio.safetyassistant.presentation.passwordstore.devicedetails;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.domain.passwordstore.model.DevicePassword;
import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows the user levels of one device that have passwords, and stores and deletes them.
 */
public class DeviceDetailsPresenterImpl extends BaseWirelessConfigPresenter<DeviceDetailsViewContract> implements DeviceDetailsPresenter {
    private final DeviceEntry device;

    public DeviceDetailsPresenterImpl(DeviceDetailsViewContract view, DeviceEntry device) {
        super(view);
        this.device = device;
    }

    private String getDeviceName() {
        // The fallback entry takes the localized default-password label. Any other device shows as
        // its type key and serial number joined by a space.
        return device.isFallback()
                ? SafetyAssistantApplication.getAppContext().getString(R.string.password_store_default_password_label)
                : device.getTypeKey() + " " + device.getSerialNumber();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While logged in, nothing is redrawn here.
        if (!passwordStore.isLoggedIn()) {
            refresh();
        }
    }

    @Override
    public void loadDevice(DeviceEntry device) {
        view.showTitle(getDeviceName());
        List<DevicePassword> userLevels = new ArrayList<>();
        for (Map.Entry<SopasUserLevel, String> password : passwordStore.getPasswords(device).entrySet()) {
            userLevels.add(new DevicePassword(password.getKey(), password.getValue()));
        }
        view.showUserLevels(userLevels);
        // Entering a password is enabled only while the store is logged in.
        view.setEnterPasswordEnabled(passwordStore.isLoggedIn());
    }

    @Override
    public void selectUser(SopasUserLevel userLevel) {
        DeviceDetails deviceDetails = new DeviceDetails(getDeviceName());
        // A null level opens the dialog on MAINTENANCE.
        deviceDetails.setCurrentUserLevel(userLevel != null ? userLevel : SopasUserLevel.MAINTENANCE);
        // Every stored password goes into the dialog data, not just the chosen level's.
        for (Map.Entry<SopasUserLevel, String> password : passwordStore.getPasswords(device).entrySet()) {
            deviceDetails.setPassword(password.getKey(), password.getValue());
        }
        view.showPasswordDialog(deviceDetails);
    }

    @Override
    public void savePassword(DevicePassword devicePassword) {
        // The store is written first; refresh then lets the view show the device again.
        passwordStore.setPassword(device, devicePassword.getUserLevel(), devicePassword.getPassword());
        refresh();
    }

    @Override
    public void deleteUsers(Set<SopasUserLevel> userLevels) {
        // Unlike saving, deletion does not refresh; the view is only told that it succeeded.
        passwordStore.deletePasswords(device, userLevels);
        view.showDeleteSuccess();
    }

    @Override
    public void refresh() {
        view.showDevice(device);
    }

    @Override
    public void clearSelectionState() {
        refresh();
    }

    @Override
    public void logout() {
        super.logout();
        refresh();
    }

    @Override
    public void onLogoutRequested() {
        super.onLogoutRequested();
        refresh();
    }
}
