package com.galrivio.safetyassistant.presentation.passwordstore;

/**
 * The switch of the customer default (fallback) password.
 */
public interface PasswordStoreSwitchView {

    void setDefaultPasswordChecked(boolean isChecked);
}
