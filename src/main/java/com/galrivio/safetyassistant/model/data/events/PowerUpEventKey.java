package com.galrivio.safetyassistant.model.data.events;

import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An event a device logged: the scan and device it is stored with, its code, and the power-up
 * (count and uptime) in which it arose.
 */
public class PowerUpEventKey implements Serializable {

    private final String docId;
    private final String device;
    private final long errorCode;
    private final NdefPowerUpTime powerUpTime;

    public PowerUpEventKey(String docId, String device, long errorCode, NdefPowerUpTime powerUpTime) {
        this.docId = docId;
        this.device = device;
        this.errorCode = errorCode;
        this.powerUpTime = powerUpTime;
    }

    /**
     * An entry of a device's Errors variable (see ScanData).
     */
    public static PowerUpEventKey fromJson(String docId, String device, JSONObject entry) {
        return new PowerUpEventKey(docId, device, entry.optLong("Code"),
                new NdefPowerUpTime(entry.optInt("PowerUpCounter"), entry.optInt("Days"), entry.optInt("Milliseconds")));
    }

    /**
     * Whether the entry of the device's Errors or SwitchOffEvents (see ScanData) is this event.
     */
    public boolean matches(JSONObject entry) {
        return entry != null && entry.optLong("Code") == errorCode && entry.optInt("PowerUpCounter") == powerUpTime.getPowerUpCounter()
                && entry.optInt("Days") == powerUpTime.getDaysSinceLastPowerUp() && entry.optInt("Milliseconds") == powerUpTime.getMilliSecondsDaily();
    }

    /**
     * The id of the scan the event is stored with.
     */
    public String getDocId() {
        return docId;
    }

    /**
     * The name of the device in the scan's data, e.g. receiver_host.
     */
    public String getDevice() {
        return device;
    }

    public long getErrorCode() {
        return errorCode;
    }

    /**
     * The text of the code, or null when the app has none.
     */
    public ErrorCodeDescription getErrorCodeDescription() {
        return ErrorCodeDescription.find(errorCode);
    }

    public NdefPowerUpTime getPowerUpTime() {
        return powerUpTime;
    }

    public int getPowerUpCount() {
        return powerUpTime.getPowerUpCounter();
    }

    /**
     * The uptime at the event, formatted with hours, minutes and seconds as arguments.
     */
    public String formatTimestamp(String format) {
        return powerUpTime.formatUptime(format);
    }
}
