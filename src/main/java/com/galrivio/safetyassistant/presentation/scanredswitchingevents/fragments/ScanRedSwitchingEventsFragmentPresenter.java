/*
 * Presenter of one device's event tab: it turns a tapped event into a selection and exposes the
 * document the events belong to.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments;

import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;
import com.galrivio.safetyassistant.presentation.BasePresenter;

public interface ScanRedSwitchingEventsFragmentPresenter extends BasePresenter {

    /**
     * Opens the event's details.
     */
    void showMessage(RedSwitchingEventData eventData);

    String getDocId();
}
