package com.galrivio.safetyassistant.presentation.enternfc;

import com.galrivio.safetyassistant.domain.datasets.additional.AdditionalDatasetType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

/**
 * The choices of the developer dashboard: what the next tag is asked for.
 */
public interface EnterNfcDashboardCallback {

    /**
     * An additional dataset, or the standard dataset for null.
     */
    void selectAdditionalDataset(AdditionalDatasetType datasetType);

    /**
     * A single SOPAS variable, by its index.
     */
    void selectSingleVariable(short sopasIndex);

    /**
     * The cascade member the request is for.
     */
    void selectCascadeType(CascadeType cascadeType);

    /**
     * The unit, sender or receiver, the request is for.
     */
    void selectSenderReceiverType(SenderReceiverType senderReceiverType);
}
