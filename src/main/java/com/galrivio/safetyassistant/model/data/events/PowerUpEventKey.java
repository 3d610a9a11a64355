package com.galrivio.safetyassistant.model.data.events;

import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An event a device logged: its code, and the power-up (count and uptime) in which it arose.
 */
public class PowerUpEventKey implements Serializable {

    private final String device;
    private final long errorCode;
    private final NdefPowerUpTime powerUpTime;

    public PowerUpEventKey(String device, long errorCode, NdefPowerUpTime powerUpTime) {
        this.device = device;
        this.errorCode = errorCode;
        this.powerUpTime = powerUpTime;
    }

    /**
     * An entry of a device's Errors variable (see ScanData).
     */
    public static PowerUpEventKey fromJson(String device, JSONObject entry) {
        return new PowerUpEventKey(device, entry.optLong("Code"),
                new NdefPowerUpTime(entry.optInt("PowerUpCounter"), entry.optInt("Days"), entry.optInt("Milliseconds")));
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
