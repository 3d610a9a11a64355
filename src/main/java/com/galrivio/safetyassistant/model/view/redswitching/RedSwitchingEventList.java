/*
 * Collects the switch-off events that one device logged in a scan. The constructor reads the
 * device's SwitchOffEvents array from the scan data and wraps each entry in a
 * RedSwitchingEventData. After that the list is read through size and get.
 */
package com.galrivio.safetyassistant.model.view.redswitching;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.model.data.events.RedSwitchingEventData;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The switch-off events of one device of a scan, one tab.
 */
public class RedSwitchingEventList implements Serializable {

    private final String docId;
    private final String device;
    private final String title;
    private final List<RedSwitchingEventData> events = new ArrayList<>();

    /**
     * @param device the name of the device in the scan's data, e.g. receiver_host
     */
    public RedSwitchingEventList(ScanDocument scan, String device, String title) {
        this.docId = scan.getId();
        this.device = device;
        this.title = title;
        // When this is null the loop's null check ends it at once and the list stays empty.
        JSONArray entries = scan.getScanData().getArray(device, ScanData.SWITCH_OFF_EVENTS);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            events.add(new RedSwitchingEventData(entries.optJSONObject(i)));
        }
    }

    public String getDocId() {
        return docId;
    }

    public String getDevice() {
        return device;
    }

    public String getTitle() {
        return title;
    }

    public int size() {
        return events.size();
    }

    /**
     * index must lie in 0..size()-1, else List.get throws IndexOutOfBoundsException.
     */
    public RedSwitchingEventData get(int index) {
        return events.get(index);
    }
}
