/*
 * Serializable value holding a device's power-up counter and its uptime (whole days plus
 * milliseconds within the day), together with the wall-clock time at which it was captured. Every
 * constructor ends by deriving a base timestamp, which is the capture time minus the uptime.
 * computeTimestamp uses that base to map any later uptime reading onto absolute time. Instances
 * come from raw little-endian bytes, from JSON, or from plain values, and toBundle writes the same
 * four keys that the JSON constructor reads.
 */
package com.galrivio.safetyassistant.domain.ndef.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NdefPowerUpTime implements Serializable {
    private long unixTimestampMillis;
    private long baseTimestampMillis;

    private int powerUpCounter;
    private int daysSinceLastPowerUp;
    private int milliSecondsDaily;

    public NdefPowerUpTime(int powerUpCounter, int daysSinceLastPowerUp, int milliSecondsDaily) {
        // The capture time is 0 here, so the base becomes minus the uptime, and computeTimestamp
        // results are offsets from zero rather than real dates.
        assign(powerUpCounter, daysSinceLastPowerUp, milliSecondsDaily, 0l);
    }

    /**
     * optInt and optLong return 0 for missing keys, so absent fields become 0 instead of throwing.
     */
    public NdefPowerUpTime(JSONObject bundle) {
        assign(
            bundle.optInt("power_up_counter"),
            bundle.optInt("days_since_last_power_up"),
            bundle.optInt("milli_seconds_daily"),
            bundle.optLong("unix_timestamp_millis")
        );
    }

    /**
     * Needs at least 10 bytes; a shorter array makes ByteBuffer throw BufferUnderflowException.
     */
    public NdefPowerUpTime(byte[] data, long unixTimestamp) {
        readFromBytes(data);

        this.unixTimestampMillis = unixTimestamp;

        computeBaseTimestamp();
    }

    /**
     * The 24L forces long arithmetic: 30 days is 2,592,000,000 ms, which would overflow an int.
     */
    private long daysToMillis(int day) {
        return day * 24L * 60 * 60 * 1000;
    }

    // Point in time from which the uptime counters are counted
    private void computeBaseTimestamp() {
        // Example: captured at 1,000,000,000 ms with 1 day and 500 ms of uptime, the base is
        // 1,000,000,000 - 86,400,000 - 500 = 913,599,500.
        baseTimestampMillis = unixTimestampMillis
            - daysToMillis(daysSinceLastPowerUp)
            - milliSecondsDaily;
    }

    /**
     * Byte layout: bytes 0-3 hold the counter, 4-7 the milliseconds within the day, and 8-9 an
     * unsigned day count. The 0xFFFF mask keeps values 32768 to 65535 positive.
     */
    private void readFromBytes(byte[] data) {
        ByteBuffer bb = ByteBuffer.wrap(data);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        powerUpCounter = bb.getInt();
        milliSecondsDaily = bb.getInt();
        daysSinceLastPowerUp = bb.getShort() & 0xFFFF;
    }

    private void assign(int powerUpCounter, int daysSinceLastPowerUp, int milliSecondsDaily, long unixTimestampMillis) {
        this.powerUpCounter = powerUpCounter;
        this.daysSinceLastPowerUp = daysSinceLastPowerUp;
        this.milliSecondsDaily = milliSecondsDaily;

        this.unixTimestampMillis = unixTimestampMillis;

        computeBaseTimestamp();
    }

    public String formatUptime(String formatString) {
        // Hours are not wrapped at 24 and sub-second milliseconds are dropped. Example: 1 day and
        // 3,723,000 ms gives 90,123 seconds, which formats as 25 hours, 2 minutes, 3 seconds.
        long daysInSeconds = daysSinceLastPowerUp * 24L * 60 * 60;
        long secs = daysInSeconds + (milliSecondsDaily / 1000);
        int hours = (int)(secs / (60 * 60));
        int minutes = (int)((secs % (60 * 60)) / 60);
        int seconds = (int)((secs % (60 * 60)) % 60);
        return String.format(formatString, hours, minutes, seconds);
    }

    public int getDaysSinceLastPowerUp() {
        return daysSinceLastPowerUp;
    }

    public int getMilliSecondsDaily() {
        return milliSecondsDaily;
    }

    public int getPowerUpCounter() {
        return powerUpCounter;
    }

    /**
     * Using the base from the example above, passing 1 day and 500 ms returns the original capture
     * time, 1,000,000,000.
     */
    public long computeTimestamp(int days, int milliSeconds) {
        return baseTimestampMillis + daysToMillis(days) + milliSeconds;
    }

    public long getUnixTimestampMillis() {
        return unixTimestampMillis;
    }

    /**
     * The base timestamp is not stored; the JSON constructor recomputes it. The checked
     * JSONException is wrapped so callers need no handler.
     */
    public JSONObject toBundle() {
        JSONObject bundle = new JSONObject();
        try {
            bundle.put("power_up_counter", powerUpCounter);
            bundle.put("days_since_last_power_up", daysSinceLastPowerUp);
            bundle.put("milli_seconds_daily", milliSecondsDaily);
            bundle.put("unix_timestamp_millis", unixTimestampMillis);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return bundle;
    }

    @Override
    public String toString() {
        return "powerUp: " + powerUpCounter
            + " ms daily: " + milliSecondsDaily
            + " days since: " + daysSinceLastPowerUp
            + " ms timestamp: " + unixTimestampMillis;
    }
}
