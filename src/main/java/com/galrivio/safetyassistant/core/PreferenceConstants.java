package com.galrivio.safetyassistant.core;

/**
 * Names of the app's shared preferences files and their keys.
 */
public final class PreferenceConstants {

    /**
     * The preferences file of the debug settings.
     */
    public static final String PREFERENCES_TYPE_DEBUG = "debug_settings";
    public static final String PREFERENCES_KEY_DEBUG_LOGGING = "debug_logging";
    public static final String PREFERENCES_KEY_HELP_SYSTEM_ENABLED = "help_system_enabled";

    private PreferenceConstants() {
    }
}
