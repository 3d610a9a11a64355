/*
 * Turns raw measured numbers into display text through the app's string resources, using the
 * application context so callers need no context of their own.
 */
package com.galrivio.safetyassistant.core.data.format;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;

/**
 * Formats measured values for display.
 */
public class ValueFormatter {

    public static String formatTemperature(Float celsius) {
        return SafetyAssistantApplication.getAppContext().getString(R.string.value_format_temperature, celsius);
    }
}
