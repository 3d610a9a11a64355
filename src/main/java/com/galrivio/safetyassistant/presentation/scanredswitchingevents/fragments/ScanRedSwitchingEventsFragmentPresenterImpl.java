/*
 * Holds one device's event list, shows it as soon as the view is created, and turns a tapped event
 * into a key for the view. The list is fixed at construction, so every call works on the same
 * events.
 */
package com.galrivio.safetyassistant.presentation.scanredswitchingevents.fragments;

import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;
import com.galrivio.safetyassistant.model.view.redswitching.RedSwitchingEventList;

/**
 * The switch-off events of one device.
 */
public class ScanRedSwitchingEventsFragmentPresenterImpl implements ScanRedSwitchingEventsFragmentPresenter {

    private final ScanRedSwitchingEventsFragmentContract view;
    private final RedSwitchingEventList events;

    public ScanRedSwitchingEventsFragmentPresenterImpl(ScanRedSwitchingEventsFragmentContract view, RedSwitchingEventList events) {
        this.view = view;
        this.events = events;
    }

    @Override
    public void onViewCreated() {
        view.showEvents(events);
    }

    @Override
    public void showMessage(RedSwitchingEventData eventData) {
        // The key is built from the list's document and device plus the tapped event's own code
        // and power-up time, so it names both where the event came from and which event it is.
        view.onEventSelected(new PowerUpEventKey(events.getDocId(), events.getDevice(), eventData.getEventCode(), eventData.getPowerUpTime()));
    }

    @Override
    public String getDocId() {
        return events.getDocId();
    }
}
