package de.galrivio.hiperface;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants used in the application.
 *
 */
public final class Constants {
    /**
     * Default values for the config map.
     */
    public static final Map<String, String> DEFAULT_CONFIG;

    /**
     * Config key for the ENABLED status.
     */
    public static final String CFG_ENABLED = "ENABLED";

    static {
        final Map<String, String> defaults = new HashMap<>();
        defaults.put(CFG_ENABLED, Boolean.toString(true));
        // The map is wrapped as unmodifiable so the shared defaults stay fixed; any put on
        // DEFAULT_CONFIG throws UnsupportedOperationException.
        DEFAULT_CONFIG = Collections.unmodifiableMap(defaults);
    }


    /**
     * Private constructor. This class should never get instantiated.
     */
    private Constants() {
    }
}
