package com.galrivio.safetyassistant.domain.ndef.data.model;

import com.galrivio.safetyassistant.domain.datasets.additional.AdditionalDatasetType;

/**
 * The request of an additional dataset; the arguments count the datasets from 1.
 */
public class NdefReadDatasetCommand extends NdefCommand {

    NdefReadDatasetCommand(byte[] payload) {
        super(payload);
    }

    /**
     * The dataset, or null for a number the app does not know.
     */
    public AdditionalDatasetType getDataset() {
        int index = getArguments() - 1;
        return index >= 0 && index < AdditionalDatasetType.values().length ? AdditionalDatasetType.values()[index] : null;
    }
}
