/*
 * Holds one switch-off event read from a JSON log entry: its index, code, power-up time and up to
 * four optional info values, all read once in the constructor.
 */
package com.galrivio.safetyassistant.model.data.events;

import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A switch-off (red switching) event a device logged: an entry of its SwitchOffEvents variable (see
 * ScanData).
 */
public class RedSwitchingEventData implements Serializable {

    private final int eventIndex;
    private final long eventCode;
    private final NdefPowerUpTime powerUpTime;
    /**
     * Info1 to Info4 in order; a slot stays null when the entry lacks the key or holds JSON null,
     * so an absent value differs from 0.
     */
    private final Long[] infos = new Long[4];

    public RedSwitchingEventData(JSONObject entry) {
        // optInt and optLong give 0 for a missing key, so a partial entry still builds an event.
        eventIndex = entry.optInt("Index");
        eventCode = entry.optLong("Code");
        powerUpTime = new NdefPowerUpTime(entry.optInt("PowerUpCounter"), entry.optInt("Days"), entry.optInt("Milliseconds"));
        for (int i = 0; i < infos.length; i++) {
            String name = "Info" + (i + 1);
            infos[i] = entry.isNull(name) ? null : entry.optLong(name);
        }
    }

    public int getEventIndex() {
        return eventIndex;
    }

    public long getEventCode() {
        return eventCode;
    }

    /**
     * The power-up (count and uptime) in which the event arose.
     */
    public NdefPowerUpTime getPowerUpTime() {
        return powerUpTime;
    }

    public Long getInfo1() {
        return infos[0];
    }

    public Long getInfo2() {
        return infos[1];
    }

    public Long getInfo3() {
        return infos[2];
    }

    public Long getInfo4() {
        return infos[3];
    }
}
