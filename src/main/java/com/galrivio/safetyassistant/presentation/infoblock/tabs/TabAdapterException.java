package com.galrivio.safetyassistant.presentation.infoblock.tabs;

/**
 * The tabs of a scan screen could not be built from its data.
 */
public class TabAdapterException extends Exception {

    public TabAdapterException(String message) {
        super(message);
    }
}
