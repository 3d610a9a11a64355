package com.galrivio.safetyassistant.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Formats points in time (milliseconds since the epoch) in the device's locale and time zone.
 */
public class DateTimeFormatter {

    public static String formatDate(long timestamp) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timestamp));
    }

    public static String formatTime(long timestamp) {
        return DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date(timestamp));
    }

    /**
     * Date and time.
     */
    public static String formatTimestamp(long timestamp) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(timestamp));
    }
}
