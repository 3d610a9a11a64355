package de.galrivio.seriallink;

import de.galrivio.sopas.utils.ByteBuffer;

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
     * Status to retrieve values over Serial link is allowed
     */
    public static final int SERIAL_LINK_STATUS_ON = 1;
    /**
     * Status to retrieve values over Serial link is not allowed
     */
    public static final int SERIAL_LINK_STATUS_OFF = 0;
    /**
     * Request for Serial link was accepted
     */
    public static final int SERIAL_LINK_STATUS_OK = 0;
    /**
     * Retrieving values via Serial link is not allowed
     */
    public static final int SERIAL_LINK_STATUS_NOT_ALLOWED = 1;
    /**
     * Request for Serial link was not accepted
     */
    public static final int SERIAL_LINK_STATUS_NOT_ACCEPTED = 2;
    /**
     * Lowest userdefined error code
     */
    public static final int SERIAL_LINK_STATUS_USERDEFINED_MIN = 128;
    /**
     * Highest userdefined error code
     */
    public static final int SERIAL_LINK_STATUS_USERDEFINED_MAX = 255;
    /**
     * True value
     */
    public static final ByteBuffer SERIAL_LINK_TRUE = new ByteBuffer().append(new byte[]{0x30, 0x31});
    /**
     * False value
     */
    public static final ByteBuffer SERIAL_LINK_FALSE = new ByteBuffer().append(new byte[]{0x30, 0x30});
    /**
     * Constant to enable all usb ports for scanning
     */
    public static final String ALL_PORTS = "ALL_PORTS";
    /**
     * Constant defining settings parameter whether {@link SerialLinkPlugin} is enabled.
     */
    public static final String KEY_ENABLED = "ENABLED";
    /**
     * Constant defining settings parameter of selected USB ports when configuring the {@link USBPortScanner}.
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
     * Constant defining settings parameter whether {@link SerialLinkPlugin} enable-function is enabled.
     */
    public static final String KEY_ACTIVATION_ENABLED = "KEY_ACTIVATION_ENABLED";
    /**
     * Constant defining settings parameter of baudrate chosen for the activation connection to a device.
     */
    public static final String KEY_ACTIVATION_BAUDRATE = "KEY_ACTIVATION_BAUDRATE";
    /**
     * Constant defining settings parameter of parity chosen for the activation connection to a device.
     */
    public static final String KEY_ACTIVATION_PARITY = "KEY_ACTIVATION_PARITY";
    /**
     * Constant defining settings parameter of stopbits chosen for the activation connection to a device.
     */
    public static final String KEY_ACTIVATION_STOPBITS = "KEY_ACTIVATION_STOPBITS";
    /**
     * Constant defining settings parameter of databits chosen for the activation connection to a device.
     */
    public static final String KEY_ACTIVATION_DATABITS = "KEY_ACTIVATION_DATABITS";
    /**
     * Constant defining the timeout for the activation of {@link SerialLinkPlugin}.
     */
    public static final String KEY_ACTIVATION_TIMEOUT = "KEY_ACTIVATION_TIMEOUT";
    /**
     * Default configuration of {@link SerialLinkPlugin}.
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
        aMap.put(KEY_SELECTED_PORTS, ALL_PORTS);

        // Scan and activation both default to 19200 baud, 8 data bits, no parity and 1 stop bit.
        // Both speeds appear in BAUDRATES.
        aMap.put(KEY_SCAN_BAUDRATE, "19200");
        aMap.put(KEY_SCAN_DATABITS, "8");
        aMap.put(KEY_SCAN_PARITY, "NONE");
        aMap.put(KEY_SCAN_STOPBITS, "1");

        // Activation is off by default. The timeout is stored as the string "30000", so readers
        // parse it.
        aMap.put(KEY_ACTIVATION_ENABLED, "false");
        aMap.put(KEY_ACTIVATION_TIMEOUT, "30000");

        aMap.put(KEY_ACTIVATION_BAUDRATE, "19200");
        aMap.put(KEY_ACTIVATION_DATABITS, "8");
        aMap.put(KEY_ACTIVATION_PARITY, "NONE");
        aMap.put(KEY_ACTIVATION_STOPBITS, "1");


        // put() on DEFAULT_CONFIG throws UnsupportedOperationException. Copy it into a new map to
        // change values.
        DEFAULT_CONFIG = Collections.unmodifiableMap(aMap);
    }

    /**
     * Default private constructor, in order to avoid instantiation of the Constants class.
     */
    private Constants() {
        // Intentionally empty.
    }
}
