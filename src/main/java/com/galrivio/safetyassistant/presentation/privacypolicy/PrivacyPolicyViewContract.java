package com.galrivio.safetyassistant.presentation.privacypolicy;

/**
 * The privacy policy screen.
 */
public interface PrivacyPolicyViewContract {

    void showPolicyUrl(String url);

    void showLoadError();
}
