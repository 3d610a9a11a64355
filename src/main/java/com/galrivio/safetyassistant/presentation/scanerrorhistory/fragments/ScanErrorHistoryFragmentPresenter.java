package com.galrivio.safetyassistant.presentation.scanerrorhistory.fragments;

import com.galrivio.safetyassistant.core.data.event.ErrorEventKey;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ScanErrorHistoryFragmentPresenter extends BasePresenter {

    /**
     * Removes the entry from the stored scan.
     */
    void deleteError(ErrorEventKey errorKey);

    /**
     * The name of the page's device, under which its scroll position is kept.
     */
    String getDeviceKey();
}
