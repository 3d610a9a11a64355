package com.galrivio.safetyassistant.presentation.privacypolicy;

import com.galrivio.safetyassistant.SafetyAssistantApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the privacy policy page of the app's assets, or the load error when the app lacks it.
 */
public class PrivacyPolicyPresenterImpl implements PrivacyPolicyPresenter {

    private static final String ASSET = "privacy_policy.html";

    private final PrivacyPolicyViewContract view;

    public PrivacyPolicyPresenterImpl(PrivacyPolicyViewContract view) {
        this.view = view;
    }

    @Override
    public void onViewCreated() {
        try (InputStream page = SafetyAssistantApplication.getAppContext().getAssets().open(ASSET)) {
            view.showPolicyUrl("file:///android_asset/" + ASSET);
        } catch (IOException e) {
            view.showLoadError();
        }
    }
}
