package com.galrivio.safetyassistant.core.model;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;

/**
 * The text and troubleshooting of a device error code, from the table
 * {@code R.array.error_code_descriptions} (items "code|text|troubleshooting", the code in hex).
 */
public class ErrorCodeDescription {

    private final String errorCodeText;
    private final String troubleshooting;

    public ErrorCodeDescription(String errorCodeText, String troubleshooting) {
        this.errorCodeText = errorCodeText;
        this.troubleshooting = troubleshooting;
    }

    /**
     * The description of the code, or null when the table has none.
     */
    public static ErrorCodeDescription find(long errorCode) {
        for (String item : SafetyAssistantApplication.getAppContext().getResources().getStringArray(R.array.error_code_descriptions)) {
            String[] parts = item.split("\\|", 3);
            if (Long.decode(parts[0]) == errorCode) {
                return new ErrorCodeDescription(parts[1], parts[2]);
            }
        }
        return null;
    }

    public static String formatErrorCode(long errorCode) {
        return String.format("0x%08X", errorCode);
    }

    public String getErrorCodeText() {
        return errorCodeText;
    }

    public String getTroubleshooting() {
        return troubleshooting;
    }
}
