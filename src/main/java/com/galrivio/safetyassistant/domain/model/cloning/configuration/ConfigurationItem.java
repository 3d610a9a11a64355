/*
 * Holds one row of a configuration list as display-ready strings: scan id, name, type key,
 * creation time and safety checksum. The factory of reads these from a scan's ScanData under the
 * device key RECEIVER_HOST. The static getTypeKey and formatCreatedAt are public so that other
 * classes, such as DeviceDescriptor, read the type key the same way.
 */
package com.galrivio.safetyassistant.domain.model.cloning.configuration;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.data.SopasVariable;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.util.DateTimeFormatter;

/**
 * A stored cloning configuration, or the configuration of a read device, as a list shows it.
 */
public class ConfigurationItem {
    /**
     * The device of a scan that holds the configuration variables.
     */
    public static final String RECEIVER_HOST = ScanData.deviceKey(SenderReceiverType.receiver, CascadeType.host);

    private final String id;
    private final String name;
    private final String typeKey;
    private final String createdAt;
    private final String safetyChecksum;

    /**
     * Values are stored as given, already formatted for display; of builds them from a scan.
     */
    public ConfigurationItem(String id, String name, String typeKey, String createdAt, String safetyChecksum) {
        this.id = id;
        this.name = name;
        this.typeKey = typeKey;
        this.createdAt = createdAt;
        this.safetyChecksum = safetyChecksum;
    }

    /**
     * The configuration of the device a scan was read from.
     */
    public static ConfigurationItem of(ScanDocument scan) {
        ScanData data = scan.getScanData();
        // The checksum is taken as a raw Object so that a missing variable can stay null instead
        // of failing a typed read.
        Object checksum = data.get(RECEIVER_HOST, SopasVariable.SafetyChecksum.name());
        // %08X pads to eight upper-case hex digits, so a checksum of 48879 becomes 0000BEEF. The
        // cast needs the stored value to be a Number.
        return new ConfigurationItem(scan.getId(), scan.getName(), getTypeKey(data), formatCreatedAt(scan.getCreatedAt()),
                checksum == null ? null : String.format("%08X", ((Number) checksum).longValue()));
    }

    public static String getTypeKey(ScanData data) {
        return data.getString(RECEIVER_HOST, SopasVariable.TypeKey.name());
    }

    /**
     * Both parts are formatted from the same long and joined by a single space.
     */
    public static String formatCreatedAt(long createdAt) {
        return DateTimeFormatter.formatDate(createdAt) + " " + DateTimeFormatter.formatTime(createdAt);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getSafetyChecksum() {
        return safetyChecksum;
    }
}
