package com.galrivio.safetyassistant.common.infoblock.configuration.model;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.data.infoblocks.InfoBlockFactory;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockDescription;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockItem;
import com.galrivio.safetyassistant.domain.model.cloning.configuration.ConfigurationItem;
import com.galrivio.safetyassistant.domain.ndef.data.SopasVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A stored cloning configuration: the configuration of a device (its SOPAS variables) under a
 * name, with the serial number of the device it was read from and its safety checksum.
 */
public class CloningConfiguration {
    private static final List<String> CONFIGURATION_VARIABLES = Arrays.asList(SopasVariable.SafetyChecksum.name(), ScanData.FIELD_SETS,
            SopasVariable.ProtectiveField.name(), SopasVariable.WarningField.name());

    private final String id;
    private String name;
    private final long createdAt;
    private final String serialNumber;
    private final String safetyChecksum;
    private final ScanData scanData;
    private Integer version;

    public CloningConfiguration(String id, String name, long createdAt, String serialNumber, String safetyChecksum, ScanData scanData) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.serialNumber = serialNumber;
        this.safetyChecksum = safetyChecksum;
        this.scanData = scanData;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSafetyChecksum() {
        return safetyChecksum;
    }

    public ScanData getScanData() {
        return scanData;
    }

    /**
     * The layout version of the stored document; null for a configuration not yet stored.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * The variables of the configuration as the device keeps them: its safety checksum and its
     * fields (ScanData), without the values that belong to the device it was read from.
     */
    public ScanData getDeviceVariables() {
        ScanData variables = new ScanData();
        for (String device : scanData.getDevices()) {
            for (String variable : scanData.getVariables(device)) {
                if (CONFIGURATION_VARIABLES.contains(variable)) {
                    variables.put(device, variable, scanData.get(device, variable));
                }
            }
        }
        return safetyChecksum == null ? variables
                : variables.put(ConfigurationItem.RECEIVER_HOST, SopasVariable.SafetyChecksum.name(), Long.parseLong(safetyChecksum, 16));
    }

    public ConfigurationItem getItem() {
        return new ConfigurationItem(id, name, ConfigurationItem.getTypeKey(scanData), ConfigurationItem.formatCreatedAt(createdAt), safetyChecksum);
    }

    /**
     * The configuration of the device as info blocks show it, under a row of its name that a tap
     * renames.
     */
    public InfoBlockDescription getInfoBlocks() {
        InfoBlockDescription block = InfoBlockFactory.createDeviceBlock(scanData, ConfigurationItem.RECEIVER_HOST, new ArrayList<>());
        block.getItems().add(0, new InfoBlockItem(SafetyAssistantApplication.getAppContext().getString(R.string.cloning_show_configuration_name), name,
                R.string.cloning_show_configuration_name));
        return block;
    }
}
