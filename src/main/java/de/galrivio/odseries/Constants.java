package de.galrivio.odseries;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants
 */
public final class Constants {
    /**
     * Start of text
     */
    public final static byte STX = 0x2;
    /**
     * End of text
     */
    public final static byte ETX = 0x3;
    /**
     * Blank
     */
    public final static byte BLANK = 0x20;
    /**
     * Constant to enabled all usb ports for scanning
     */
    public static final String ALL_PORTS = "ALL_PORTS";
    /**
     * Constant defining settings parameter whether the plugin is enabled.
     */
    public static final String KEY_ENABLED = "ENABLED";
    /**
     * Constant defining settings parameter of selected USB ports.
     */
    public static final String KEY_SELECTED_PORTS = "KEY_SELECTED_PORTS";
    /**
     * Constant defining settings parameter of parity chosen for a USB connection to a device. Used in a scanner.
     */
    public static final String KEY_SCAN_PARITY = "KEY_SCAN_PARITY";
    /**
     * Constant defining settings parameter of baudrate chosen for a USB connection to a device. Used in a scanner.
     */
    public static final String KEY_SCAN_BAUDRATE = "KEY_SCAN_BAUDRATE";
    /**
     * Constant defining settings parameter of stopbits chosen for a USB connection to a device. Used in a scanner.
     */
    public static final String KEY_SCAN_STOPBITS = "KEY_SCAN_STOPBITS";
    /**
     * Constant defining settings parameter of databits chosen for a USB connection to a device. Used in a scanner.
     */
    public static final String KEY_SCAN_DATABITS = "KEY_SCAN_DATABITS";
    /**
     * Default configuration.
     */
    public static final Map<String, String> DEFAULT_CONFIG;
    /**
     * List of available baudrates.
     */
    public static final List<String> BAUDRATES = Arrays.asList(
            new String[]{"1200", "2400", "4800", "9600", "19200", "38400", "57600", "115200"});

    static {
        // Filled as a mutable map, then wrapped read-only at the end of the block.
        Map<String, String> aMap = new HashMap<String, String>();
        aMap.put(KEY_ENABLED, "true");
        // A marker meaning every port, not a list of ports.
        aMap.put(KEY_SELECTED_PORTS, ALL_PORTS);

        // All values are strings, so readers must parse them. 38400 is one of BAUDRATES. The
        // seriallink defaults use 19200 instead.
        aMap.put(KEY_SCAN_BAUDRATE, "38400");
        aMap.put(KEY_SCAN_DATABITS, "8");
        aMap.put(KEY_SCAN_PARITY, "NONE");
        aMap.put(KEY_SCAN_STOPBITS, "1");

        // put() on DEFAULT_CONFIG throws UnsupportedOperationException. BAUDRATES is fixed-size,
        // but its elements can still be replaced.
        DEFAULT_CONFIG = Collections.unmodifiableMap(aMap);
    }

    /**
     * Default private constructor, in order to avoid instantiation of the Constants class.
     */
    private Constants() {
        // Intentionally empty.
    }
}
