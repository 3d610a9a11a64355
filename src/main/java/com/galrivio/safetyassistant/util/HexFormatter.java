package com.galrivio.safetyassistant.util;

/**
 * Formats numbers as upper-case hexadecimal text.
 */
public final class HexFormatter {

    private HexFormatter() {
    }

    /**
     * The value with at least the given number of digits, padded with zeros.
     */
    public static String toHex(long value, int digits) {
        return String.format("%0" + digits + "X", value);
    }
}
