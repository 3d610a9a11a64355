package com.galrivio.safetyassistant.presentation.wirelessconfig;

import com.galrivio.safetyassistant.app.di.AppComponent;
import com.galrivio.safetyassistant.core.usecase.communication.UseCaseParameters;
import com.galrivio.safetyassistant.domain.model.device.DeviceDescriptor;
import com.galrivio.safetyassistant.domain.passwordstore.PasswordStore;
import com.galrivio.safetyassistant.presentation.wirelessconfig.dashboard.CredentialsListener;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.model.PasswordSource;

/**
 * Shows the login state of the password store whenever a cloning screen comes to the front: the
 * stripe leads to the login, or to the creation of the master password while there is none.
 *
 * @param <V> the screen
 */
public abstract class BaseWirelessConfigPresenter<V extends WirelessConfigView> implements WirelessConfigPresenter {
    protected final V view;
    protected final PasswordStore passwordStore;

    protected BaseWirelessConfigPresenter(V view) {
        this.view = view;
        this.passwordStore = AppComponent.getInstance().passwordStore();
    }

    @Override
    public void onResume() {
        if (passwordStore.isLoggedIn()) {
            view.onLoggedIn();
        } else {
            view.showLoginStripe();
        }
    }

    @Override
    public void onLoginStripeClicked() {
        if (passwordStore.hasMasterPassword()) {
            view.showLoginDialog();
        } else {
            view.showCreatePasswordDialog();
        }
    }

    @Override
    public void onLogoutRequested() {
        passwordStore.factoryReset();
        view.showLoginStripe();
    }

    @Override
    public void logout() {
        passwordStore.logout();
        view.showLoginStripe();
    }

    /**
     * Keeps the password of the login when asked and starts the write; with the device's factory
     * password after the warning's OK.
     */
    protected void write(CredentialsListener host, DeviceDescriptor device, LoginRequest request, UseCaseParameters parameters) {
        if (request.isStorePassword()) {
            passwordStore.setPassword(device.getDeviceEntry(), request.getUserLevel(), request.getPassword());
        }
        if (request.getPasswordSource() == PasswordSource.SICK_DEFAULT) {
            host.showDefaultCredentialsWarning(parameters);
        } else {
            host.openConfigEditor(parameters);
        }
    }
}
