package com.galrivio.safetyassistant.domain.datasets.additional;

/**
 * The additional datasets a device writes on request: one for the host of a cascade and one for
 * each of its two guests.
 */
public enum AdditionalDatasetType {
    dataset_1_host,
    dataset_2_guest1,
    dataset_3_guest2
}
