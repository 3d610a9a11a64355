/*
 * Pairs each cascade device role with a one-byte device id and a JSON string. The two lookups scan
 * every constant in turn, and when nothing matches they log an error and return null, which
 * callers must handle.
 */
package de.galrivio.sopasplugin.enums;

import android.util.Log;

public enum CascadeDeviceType {

  UNKNOWN((byte)0x00, "UNKNOWN"),
  RECEIVER_HOST((byte)0x06, "receiver_host"),
  RECEIVER_GUEST_1((byte)0x05, "receiver_guest1"),
  RECEIVER_GUEST_2((byte)0x04, "receiver_guest2"),
  RECEIVER_COMMON((byte)0x03, "receiver_common"),
  IO_BOX((byte)0x08, "io_box"),
  SENDER_COMMON((byte)0x09, "sender_common"),
  SENDER_HOST((byte)0x0a, "sender_host"),
  SENDER_GUEST_1((byte)0x0b, "sender_guest1"),
  SENDER_GUEST_2((byte)0x0c, "sender_guest2");

  public static final String TAG = "CascadeDevice";

  /**
   * Ids do not follow declaration order (RECEIVER_HOST 0x06 comes before RECEIVER_GUEST_1 0x05),
   * and 0x01, 0x02 and 0x07 belong to no constant.
   */
  private final byte id;
  private final String   jsonString;

  private CascadeDeviceType(byte id, String jsonString) {
    this.id = id;
    this.jsonString = jsonString;
  }

  public static CascadeDeviceType fromJsonString(String jsonString) {
    for(CascadeDeviceType cascadeDeviceType : CascadeDeviceType.values()) {
      // Matching is exact and case-sensitive, so "unknown" fails while "UNKNOWN" and "io_box"
      // succeed.
      if(cascadeDeviceType.jsonString.equals(jsonString)) {
        Log.d(TAG, "Target cascade member = "+cascadeDeviceType);
        return cascadeDeviceType;
      }
    }
    Log.e(TAG, "Could not parse Cascade device "+jsonString+" return null");
    return null;
  }

  public static CascadeDeviceType fromDeviceId(byte deviceId) {
    for(CascadeDeviceType cascadeDeviceType : CascadeDeviceType.values()) {
      if(cascadeDeviceType.getId() == deviceId) {
        return cascadeDeviceType;
      }
    }
    Log.e(TAG, String.format("Could not parse Cascade device %02X, return null", deviceId));
    return null;
  }

  public byte getId() {
    return id;
  }
}
