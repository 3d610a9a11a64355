package com.galrivio.safetyassistant.presentation.debug;

import android.content.Context;

import com.galrivio.safetyassistant.core.PreferenceConstants;

/**
 * Developer flags, switched on the debug entrance screen.
 */
public final class DebugSettings {

    public static boolean helpSystemEnabled;

    private DebugSettings() {
    }

    /**
     * Loads the flags from the debug preferences; called once at start.
     */
    public static void init(Context context) {
        helpSystemEnabled = context.getSharedPreferences(PreferenceConstants.PREFERENCES_TYPE_DEBUG, Context.MODE_PRIVATE)
                .getBoolean(PreferenceConstants.PREFERENCES_KEY_HELP_SYSTEM_ENABLED, false);
    }
}
