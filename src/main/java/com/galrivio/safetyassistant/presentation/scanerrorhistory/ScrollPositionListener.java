package com.galrivio.safetyassistant.presentation.scanerrorhistory;

/**
 * Keeps the scroll position of each device's page while the screen lives.
 */
public interface ScrollPositionListener {

    /**
     * The position stored for the device, or -1.
     */
    int getScrollPosition(String key);

    void setScrollPosition(String key, int value);
}
