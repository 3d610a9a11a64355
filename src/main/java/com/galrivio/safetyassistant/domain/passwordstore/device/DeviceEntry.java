/*
 * Identifies a stored device by its type key and serial number, with value equality so entries
 * work as keys in hash-based collections. One reserved pair of constants marks the entry for
 * customer fallback passwords.
 */
package com.galrivio.safetyassistant.domain.passwordstore.device;

import java.io.Serializable;
import java.util.Objects;

/**
 * A device of the password store, named by its type key and serial number. The customer fallback
 * passwords are kept under a fixed entry of their own.
 */
public class DeviceEntry implements Serializable {
    public static final String FALLBACK_TYPE_KEY = "CustomerFallBackTypekey";
    public static final String FALLBACK_SERIAL_NUMBER = "CustomerFallbackSerialNumber";

    private final String typeKey;
    private final String serialNumber;

    public DeviceEntry(String typeKey, String serialNumber) {
        this.typeKey = typeKey;
        this.serialNumber = serialNumber;
    }

    public static DeviceEntry fallbackEntry() {
        return new DeviceEntry(FALLBACK_TYPE_KEY, FALLBACK_SERIAL_NUMBER);
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * True only when both fields match the reserved pair; a device whose type key alone equals the
     * reserved one is not a fallback entry.
     */
    public boolean isFallback() {
        return FALLBACK_TYPE_KEY.equals(typeKey) && FALLBACK_SERIAL_NUMBER.equals(serialNumber);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceEntry)) {
            return false;
        }
        DeviceEntry other = (DeviceEntry) o;
        // Objects.equals treats two null fields as equal, so two entries with missing serial
        // numbers compare equal; instanceof already rejects a null argument.
        return Objects.equals(typeKey, other.typeKey) && Objects.equals(serialNumber, other.serialNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeKey, serialNumber);
    }
}
