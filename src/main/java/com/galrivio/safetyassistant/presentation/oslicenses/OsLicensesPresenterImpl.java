package com.galrivio.safetyassistant.presentation.oslicenses;

import com.galrivio.safetyassistant.SafetyAssistantApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the licences page of the app's assets, or the load error when the app lacks it.
 */
public class OsLicensesPresenterImpl implements OsLicensesPresenter {

    private static final String ASSET = "os_licenses.html";

    private final OsLicensesViewContract view;

    public OsLicensesPresenterImpl(OsLicensesViewContract view) {
        this.view = view;
    }

    @Override
    public void onViewCreated() {
        try (InputStream page = SafetyAssistantApplication.getAppContext().getAssets().open(ASSET)) {
            view.showContent("file:///android_asset/" + ASSET);
        } catch (IOException e) {
            view.showLoadError();
        }
    }
}
