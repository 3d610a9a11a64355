package com.galrivio.safetyassistant.ui.model.beam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The beam status tabs of a scan: for each, its title and the description of its device's beams
 * (a BeamDescription of a deTec4, a DetemBeamStatusDescription or a ScangridBeamStatusDescription).
 */
public class BeamStatusModel {

    private final List<String> titles = new ArrayList<>();
    private final List<Serializable> descriptions = new ArrayList<>();

    public void add(String title, Serializable description) {
        titles.add(title);
        descriptions.add(description);
    }

    public int getCount() {
        return descriptions.size();
    }

    public String getTitle(int index) {
        return titles.get(index);
    }

    public Serializable getDescription(int index) {
        return descriptions.get(index);
    }
}
