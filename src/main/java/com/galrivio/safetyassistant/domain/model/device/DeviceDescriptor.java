package com.galrivio.safetyassistant.domain.model.device;

import com.galrivio.safetyassistant.common.infoblock.configuration.model.CloningConfiguration;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.passwordstore.device.DeviceEntry;

import java.io.Serializable;

/**
 * A device read over NFC: the scan document it was stored in, its name, type key and serial
 * number.
 */
public class DeviceDescriptor implements Serializable {
    private final String docId;
    private final String name;
    private final String typeKey;
    private final String serialNumber;

    public DeviceDescriptor(ScanDocument scan) {
        this.docId = scan.getId();
        this.name = scan.getName();
        this.typeKey = ConfigurationItem.getTypeKey(scan.getScanData());
        this.serialNumber = scan.getSerialNumber();
    }

    /**
     * The device a cloning configuration was read from.
     */
    public DeviceDescriptor(CloningConfiguration configuration) {
        this.docId = configuration.getId();
        this.name = configuration.getName();
        this.typeKey = ConfigurationItem.getTypeKey(configuration.getScanData());
        this.serialNumber = configuration.getSerialNumber();
    }

    public String getDocId() {
        return docId;
    }

    public String getName() {
        return name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * The device's entry in the password store.
     */
    public DeviceEntry getDeviceEntry() {
        return new DeviceEntry(typeKey, serialNumber);
    }
}
