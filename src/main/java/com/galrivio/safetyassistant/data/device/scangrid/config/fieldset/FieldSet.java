package com.galrivio.safetyassistant.data.device.scangrid.config.fieldset;

import com.galrivio.safetyassistant.data.device.scangrid.model.scancase.ScanCase;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A field set of a scanGrid configuration: the beam lengths (mm) of its warning and protective
 * field (null: it has none) and the monitoring case that uses it.
 */
public class FieldSet {
    private final int[] warningField;
    private final int[] protectiveField;
    private final ScanCase scanCase;

    /**
     * The field set as the FieldSets variable holds it ({"ProtectiveField": [...], "WarningField": [...]}),
     * used by the monitoring case of the same position.
     */
    public FieldSet(JSONObject fieldSet, int position) {
        this.protectiveField = beamLengths(fieldSet.optJSONArray("ProtectiveField"));
        this.warningField = beamLengths(fieldSet.optJSONArray("WarningField"));
        this.scanCase = new ScanCase(position + 1, protectiveField == null ? null : new BeamStatus(protectiveField),
                warningField == null ? null : new BeamStatus(warningField));
    }

    private static int[] beamLengths(JSONArray array) {
        // a field the set lacks is missing, or empty as the tag carries it
        if (array == null || array.length() == 0) {
            return null;
        }
        int[] lengths = new int[array.length()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = array.optInt(i);
        }
        return lengths;
    }

    public int[] getWarningField() {
        return warningField;
    }

    public int[] getProtectiveField() {
        return protectiveField;
    }

    public ScanCase getScanCase() {
        return scanCase;
    }
}
