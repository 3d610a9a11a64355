package com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication.model;

/**
 * Where the password of a SOPAS login comes from.
 */
public enum PasswordSource {
    PASSWORD_STORE, CUSTOMER_FALLBACK, SICK_DEFAULT, USER_INPUT
}
