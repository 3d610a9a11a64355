package com.galrivio.safetyassistant.presentation.wirelessconfig.userauthentication;

/**
 * What the password store offers for one user level of a device: the state and the password that
 * goes with it (the factory default when the store has none, or null).
 */
public class PasswordStoreEntry {
    private final PasswordStoreState state;
    private final String password;

    public PasswordStoreEntry(PasswordStoreState state, String password) {
        this.state = state;
        this.password = password;
    }

    public PasswordStoreState getState() {
        return state;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return state.name();
    }

    public enum PasswordStoreState {
        /** The store holds the device's password of the level. */
        PASSWORD_PRESENT,
        /** The store holds no password of the device for the level, but the customer default. */
        CUSTOMER_FALLBACK_PASSWORD_PRESENT,
        /** The store knows the device, but not the level's password. */
        PASSWORD_MISSING,
        /** The store does not know the device. */
        NO_REFERENCE_DEVICE
    }
}
