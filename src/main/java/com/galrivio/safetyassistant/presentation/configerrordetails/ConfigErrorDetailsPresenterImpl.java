package com.galrivio.safetyassistant.presentation.configerrordetails;

/**
 * A configuration error: its title as the stripe's headline, the device it concerns under it, and
 * its description as what to do.
 */
public class ConfigErrorDetailsPresenterImpl implements ConfigErrorDetailsPresenter {

    private final ConfigErrorDetailsContractView view;
    private final String deviceName;
    private final String title;
    private final String description;

    public ConfigErrorDetailsPresenterImpl(ConfigErrorDetailsContractView view, String deviceName, String title, String description) {
        this.view = view;
        this.deviceName = deviceName;
        this.title = title;
        this.description = description;
    }

    @Override
    public void onViewCreated() {
        view.showErrorDetails(title, deviceName, description);
    }
}
