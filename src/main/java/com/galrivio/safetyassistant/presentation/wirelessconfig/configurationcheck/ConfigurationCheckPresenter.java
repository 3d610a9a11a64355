/*
 * Actions of the configuration check screen: opening either configuration, starting or stopping
 * the application, cancelling, and handing in the login that starting or stopping needs.
 */
package com.galrivio.safetyassistant.presentation.wirelessconfig.configurationcheck;

import com.galrivio.safetyassistant.presentation.BasePresenter;
import com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.LoginRequest;

public interface ConfigurationCheckPresenter extends BasePresenter {

    void onCurrentConfigSelected();

    void onClonedConfigSelected();

    void onStartStopSelected();

    void onCancelSelected();

    void submitLoginRequest(LoginRequest loginRequest);
}
