package com.galrivio.safetyassistant.domain.application.state;

/**
 * Whether the safety application of a device runs, as the device reports it.
 */
public enum ApplicationState {
    STOPPED, RUNNING, DEBUG_MODE, UNKNOWN;

    /**
     * The state of the device's ApplicationState variable (stopped, running, debug_mode); UNKNOWN
     * when it is missing.
     */
    public static ApplicationState fromString(String state) {
        for (ApplicationState applicationState : values()) {
            if (applicationState.name().equalsIgnoreCase(state)) {
                return applicationState;
            }
        }
        return UNKNOWN;
    }
}
