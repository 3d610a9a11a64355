/*
 * Maps cascade member roles to their one-byte ids and their JSON names. Both lookups scan every
 * constant in declaration order, return the first match, and log an error and return null when
 * nothing matches.
 */
package de.galrivio.nfcplugin.enums;

import android.util.Log;

public enum CascadeDevice {
    UNKNOWN((byte) 0x00, "UNKNOWN"),
    RECEIVER_HOST((byte) 0x06, "receiver_host"),
    RECEIVER_GUEST_1((byte) 0x05, "receiver_guest1"),
    RECEIVER_GUEST_2((byte) 0x04, "receiver_guest2"),
    SENDER_HOST((byte) 0x0A, "sender_host"),
    SENDER_GUEST_1((byte) 0x0B, "sender_guest1"),
    SENDER_GUEST_2((byte) 0x0C, "sender_guest2");

    public static final String TAG = "CascadeDevice";
    private final byte id;
    private final String jsonString;

    CascadeDevice(byte id, String jsonString) {
        this.id = id;
        this.jsonString = jsonString;
    }

    /**
     * Matching is case-sensitive because it uses equals, so "receiver_host" returns RECEIVER_HOST
     * but "RECEIVER_HOST" returns null. A null argument never matches, so it also yields null.
     */
    public static CascadeDevice fromJsonString(String jsonString) {
        for (CascadeDevice device : CascadeDevice.values()) {
            if (device.jsonString.equals(jsonString)) {
                Log.d(TAG, "Target cascade member = " + device);
                return device;
            }
        }
        Log.e(TAG, "Could not parse Cascade device " + jsonString + " return null");
        return null;
    }

    /**
     * Compares raw signed bytes, so 0x0A returns SENDER_HOST and 0x00 returns UNKNOWN rather than
     * null.
     */
    public static CascadeDevice fromId(byte id) {
        for (CascadeDevice device : CascadeDevice.values()) {
            if (device.getId() == id) {
                return device;
            }
        }
        // %02X prints the byte as two hex digits, so 0x0C appears as 0C.
        Log.e(TAG, String.format("Could not parse Cascade device %02X, return null", id));
        return null;
    }

    public byte getId() {
        return id;
    }
}
