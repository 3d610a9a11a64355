package com.galrivio.safetyassistant.domain.model.cloning.configuration;

import java.util.List;

/**
 * The stored cloning configurations a list shows, the newest first.
 */
public class ConfigurationListResult {
    private final List<ConfigurationItem> configurations;

    public ConfigurationListResult(List<ConfigurationItem> configurations) {
        this.configurations = configurations;
    }

    public List<ConfigurationItem> getConfigurations() {
        return configurations;
    }
}
