package com.galrivio.safetyassistant.presentation.passwordstore;

import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;
import com.galrivio.safetyassistant.presentation.wirelessconfig.BaseWirelessConfigPresenter;

import java.util.Set;

/**
 * Shows the devices of the password store (none while logged out) and the state of the customer
 * default password.
 */
public class PasswordStorePresenterImpl extends BaseWirelessConfigPresenter<PasswordStoreView> implements PasswordStorePresenter {

    public PasswordStorePresenterImpl(PasswordStoreView view) {
        super(view);
    }

    private void showStore() {
        view.setDefaultPasswordChecked(passwordStore.isFallbackEnabled());
        view.showDevices(passwordStore.getDevices());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!passwordStore.isLoggedIn()) {
            showStore();
        }
    }

    @Override
    public void onLoggedIn() {
        showStore();
    }

    @Override
    public void logout() {
        super.logout();
        showStore();
    }

    @Override
    public void onLogoutRequested() {
        super.onLogoutRequested();
        showStore();
    }

    /**
     * The switch reports its state back when the store's state is shown, which changes nothing.
     */
    @Override
    public void setDefaultPasswordEnabled(boolean enabled) {
        if (enabled != passwordStore.isFallbackEnabled()) {
            passwordStore.setFallbackEnabled(enabled);
        }
    }

    @Override
    public void deleteDevices(Set<DeviceEntry> devices) {
        passwordStore.deleteDevices(devices);
        view.onDevicesDeleted();
        view.showDevices(passwordStore.getDevices());
    }
}
