package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base;

/**
 * How the top indicator LED of a device shines.
 */
public enum TopIndicatorMode {
    on, flashing
}
