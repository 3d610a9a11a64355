package com.galrivio.safetyassistant.domain.model.cloning.configuration;

/**
 * A stored cloning configuration as a list shows it.
 */
public class ConfigurationItem {
    private final String name;
    private final String typeKey;
    private final String createdAt;
    private final String safetyChecksum;

    public ConfigurationItem(String name, String typeKey, String createdAt, String safetyChecksum) {
        this.name = name;
        this.typeKey = typeKey;
        this.createdAt = createdAt;
        this.safetyChecksum = safetyChecksum;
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
