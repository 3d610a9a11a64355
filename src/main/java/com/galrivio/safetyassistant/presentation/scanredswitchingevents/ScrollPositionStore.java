package com.galrivio.safetyassistant.presentation.scanredswitchingevents;

/**
 * Keeps the scroll position of the event lists while the screen lives.
 */
public interface ScrollPositionStore {

    /**
     * The position stored for the doc id, or -1.
     */
    int getScrollPosition(String docId);

    void saveScrollPosition(String docId, int position);
}
