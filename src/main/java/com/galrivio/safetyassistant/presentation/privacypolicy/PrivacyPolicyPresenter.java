/*
 * Presenter of the privacy policy screen, adding nothing to BasePresenter's calls.
 */
package com.galrivio.safetyassistant.presentation.privacypolicy;

import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface PrivacyPolicyPresenter extends BasePresenter {
}
