/*
 * Builds a snapshot of a scanGrid's status from one device's variables in a ScanData. All values
 * are read once, in the constructor, into final fields that the getters return unchanged. The
 * output booleans go through OutputState.of. The two field contours become PolarValue lists via
 * contour. The measured beam lengths become a BeamStatus.
 */
package com.galrivio.safetyassistant.device.scangrid.model.status.beam;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.devices.scangrid.model.status.fieldset.BeamStatus;
import com.galrivio.safetyassistant.device.scangrid.model.status.field.contour.PolarCoordinate;
import com.galrivio.safetyassistant.device.scangrid.model.status.field.contour.PolarValue;

import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The status of a scanGrid when it was scanned, from its variables (see ScanData): the active field
 * set, the state of its fields, outputs and inputs, the fields' contours and the measured beam
 * lengths. Null stands for "not known".
 */
public class ScangridBeamStatusDescription implements Serializable {

    private final Integer currentFieldSetIndex;
    private final OutputState ossdState;
    private final OutputState warningOutputState;
    private final Boolean warningFieldFree;
    private final Boolean protectiveFieldFree;
    private final Boolean[] inputPinStates;
    private final ArrayList<PolarValue> warningFieldContour;
    private final ArrayList<PolarValue> protectiveFieldContour;
    private final BeamStatus beamStatus;

    /**
     * device is the key under which data holds this scanGrid's variables. When ScanData returns
     * null for a variable, the field stays null, and OutputState.of keeps that null rather than
     * picking on or off.
     */
    public ScangridBeamStatusDescription(ScanData data, String device) {
        currentFieldSetIndex = data.getInt(device, "CurrentFieldSet");
        ossdState = OutputState.of(data.getBoolean(device, "OssdActive"));
        warningOutputState = OutputState.of(data.getBoolean(device, "WarningOutputActive"));
        warningFieldFree = data.getBoolean(device, "WarningFieldFree");
        protectiveFieldFree = data.getBoolean(device, "ProtectiveFieldFree");
        JSONArray pins = data.getArray(device, "InputPins");
        // Only three pins are kept, however long the array is. From [true, 1] the states are true,
        // null, null, because a number and a missing third entry are not Booleans.
        inputPinStates = pins == null ? null : new Boolean[3];
        for (int i = 0; pins != null && i < inputPinStates.length; i++) {
            inputPinStates[i] = pins.opt(i) instanceof Boolean ? (Boolean) pins.opt(i) : null;
        }
        warningFieldContour = contour(data.getArray(device, "WarningField"));
        protectiveFieldContour = contour(data.getArray(device, "ProtectiveField"));
        JSONArray lengths = data.getArray(device, "BeamLengths");
        // The int array is sized to the JSON array and then filled. optInt gives 0 for an entry
        // that is null or not numeric, so [800, null] yields lengths 800 and 0, and an unknown
        // beam cannot be told from a zero-length one.
        beamStatus = lengths == null ? null : new BeamStatus(new int[lengths.length()]);
        for (int i = 0; lengths != null && i < lengths.length(); i++) {
            beamStatus.getBeamLengths()[i] = lengths.optInt(i);
        }
    }

    /**
     * Makes one PolarValue per entry, in array order. Unlike the beam lengths, a JSON null keeps
     * the point unknown: [1200, null] gives distances 1200.0 and null. A null array gives a null
     * contour, not an empty one.
     */
    private static ArrayList<PolarValue> contour(JSONArray beamLengths) {
        if (beamLengths == null) {
            return null;
        }
        ArrayList<PolarValue> contour = new ArrayList<>();
        for (int i = 0; i < beamLengths.length(); i++) {
            contour.add(new PolarValue(new PolarCoordinate(beamLengths.isNull(i) ? null : beamLengths.optDouble(i))));
        }
        return contour;
    }

    /**
     * 0 for the first field set, -1 when none is active.
     */
    public Integer getCurrentFieldSetIndex() {
        return currentFieldSetIndex;
    }

    public OutputState getOssdState() {
        return ossdState;
    }

    public OutputState getWarningOutputState() {
        return warningOutputState;
    }

    public Boolean getWarningFieldFree() {
        return warningFieldFree;
    }

    public Boolean getProtectiveFieldFree() {
        return protectiveFieldFree;
    }

    /**
     * The three input pins: active or not, each null when not known.
     */
    public Boolean[] getInputPinStates() {
        return inputPinStates;
    }

    public ArrayList<PolarValue> getWarningFieldContour() {
        return warningFieldContour;
    }

    public ArrayList<PolarValue> getProtectiveFieldContour() {
        return protectiveFieldContour;
    }

    public BeamStatus getBeamStatus() {
        return beamStatus;
    }
}
