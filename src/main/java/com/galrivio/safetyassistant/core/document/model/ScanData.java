package com.galrivio.safetyassistant.core.document.model;

import com.galrivio.safetyassistant.core.device.Device.DeviceType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The SOPAS variables of a scan, as the scan document keeps them in its {@code sopasData}
 * property (JSON text): one object per device that answered, under its cascade device name, each
 * holding the device's variables by name with JSON values (string, number, boolean, array,
 * object).
 * <pre>
 * {"receiver_host": {"DeviceType": "detec4", "SerialNumber": "12345678", ...},
 *  "sender_host":   {"SerialNumber": "12345679", ...}}
 * </pre>
 * Device names are those of the NFC tag's cascade device ids ({@link #deviceKey}):
 * {@code receiver_host, receiver_guest1, receiver_guest2, sender_host, sender_guest1,
 * sender_guest2}. A deTem or scanGrid is a single receiver_host (a deTem may add its
 * sender_host); a cascade of deTec4 light grids has a receiver and a sender per member.
 * <p>
 * Variables, per device (a missing variable reads as null: "not available"):
 * <ul>
 * <li>{@code DeviceType} (string, receiver_host): {@code detec4}, {@code detem} or {@code scangrid}.</li>
 * <li>{@code SerialNumber} (string).</li>
 * <li>{@code Errors} (array): the device's current notifications, each
 * {@code {"Code": number, "Level": "error"|"warning", "PowerUpCounter": number, "Days": number,
 * "Milliseconds": number}}: the error code and the power-up (count, days and milliseconds of the
 * uptime) in which it arose; optional {@code "Info1"} to {@code "Info4"} (numbers): the values the
 * device logged with it. The error history lists them; an entry deleted there is removed.</li>
 * <li>{@code SwitchOffEvents} (array, receivers): the device's log of switch-off (red switching)
 * events, each {@code {"Index": number, "Code": number, "PowerUpCounter": number, "Days": number,
 * "Milliseconds": number}} with optional {@code "Info1"} to {@code "Info4"}: the event's place in
 * the log, its code, the power-up in which it arose, and the values logged with it.</li>
 * <li>{@code SupplyVoltage} (number, volts); {@code Temperature} (number, degrees Celsius).</li>
 * <li>{@code OssdActive} (boolean, receivers): the safe output is on; missing when the device has
 * no safe output.</li>
 * <li>{@code FieldSets} (array, scanGrid): the configured field sets, the first first, each
 * {@code {"ProtectiveField": [...], "WarningField": [...]}} with the beam lengths of its fields as
 * in the scanGrid variables below; a field the set lacks is missing, or empty as the NFC tag
 * carries it.</li>
 * <li>{@code TopIndicator} (string, receivers): colour of the top indicator LED, {@code green,
 * yellow, red} or {@code grey} (off); {@code TopIndicatorMode}: {@code on} or {@code flashing}.</li>
 * <li>{@code ReceiverType} (string, deTec4/deTem receivers): {@code classic} or {@code extended}.</li>
 * <li>deTec4: {@code Resolution} (number, mm), {@code EffectiveResolution} (boolean: the
 * resolution is the effective one), {@code Length} (number, mm: protective field height).</li>
 * <li>deTem: {@code BeamSeparation} (number, mm), {@code NumberOfBeams} (2, 3 or 4),
 * {@code DeviceVariant} ({@code standard, core, lt_muting}), {@code MutingArms} ({@code none,
 * left, right, both}; missing: no muting), {@code BeamStates} (array, one per beam: {@code free,
 * weak} or {@code interrupted}; deTec4 receivers have it too, one entry per beam of the grid).</li>
 * <li>scanGrid: {@code TypeKey} (string), {@code ProtectiveField} and {@code WarningField}
 * (arrays of beam lengths in mm, one per beam of the fan, the first at the right),
 * {@code BeamLengths} (array: the beam lengths measured when the scan was read),
 * {@code CurrentFieldSet} (number: the active field set, 0 for the first; -1: none),
 * {@code ProtectiveFieldFree} and {@code WarningFieldFree} (boolean: no object in the field),
 * {@code WarningOutputActive} (boolean), {@code InputPins} (array of the 3 input pins: boolean,
 * true when active; null: not known).</li>
 * <li>{@code SafetyChecksum} (number, receiver_host): checksum of the device's safety configuration;
 * {@code ApplicationState} (string, receiver_host): {@code stopped, running} or {@code debug_mode}.</li>
 * </ul>
 */
public class ScanData implements Serializable {

    public static final String DEVICE_TYPE = "DeviceType";
    public static final String SERIAL_NUMBER = "SerialNumber";
    public static final String ERRORS = "Errors";
    public static final String SWITCH_OFF_EVENTS = "SwitchOffEvents";
    public static final String FIELD_SETS = "FieldSets";

    private String json;
    private transient JSONObject content;

    public ScanData() {
        this.content = new JSONObject();
        this.json = content.toString();
    }

    /**
     * @param json the sopasData text of a scan document
     */
    public ScanData(String json) throws JSONException {
        this.content = new JSONObject(json);
        this.json = json;
    }

    /**
     * The name of a cascade device, e.g. receiver_host.
     */
    public static String deviceKey(SenderReceiverType senderReceiverType, CascadeType cascadeType) {
        return senderReceiverType.name() + "_" + cascadeType.name();
    }

    private JSONObject content() {
        if (content == null) {
            try {
                content = new JSONObject(json);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return content;
    }

    /**
     * Sets a variable of a device: a JSON value, or a collection, map or array of such values; a
     * null value removes it.
     */
    public ScanData put(String device, String variable, Object value) {
        try {
            JSONObject variables = content().optJSONObject(device);
            if (variables == null) {
                variables = new JSONObject();
                content().put(device, variables);
            }
            variables.put(variable, JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        json = content().toString();
        return this;
    }

    /**
     * The names of the devices the scan holds variables of, in the order they were stored.
     */
    public List<String> getDevices() {
        List<String> devices = new ArrayList<>();
        for (Iterator<String> keys = content().keys(); keys.hasNext(); ) {
            devices.add(keys.next());
        }
        return devices;
    }

    public boolean hasDevice(String device) {
        return content().has(device);
    }

    /**
     * The names of the variables of a device, in the order they were stored; empty for a device
     * the scan does not hold.
     */
    public List<String> getVariables(String device) {
        List<String> variables = new ArrayList<>();
        JSONObject values = content().optJSONObject(device);
        for (Iterator<String> keys = values == null ? null : values.keys(); keys != null && keys.hasNext(); ) {
            variables.add(keys.next());
        }
        return variables;
    }

    /**
     * Whether the scan holds guests of a cascade besides the host.
     */
    public boolean isCascade() {
        for (String device : getDevices()) {
            if (!device.endsWith("_" + CascadeType.host.name())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The JSON value of a variable, or null.
     */
    public Object get(String device, String variable) {
        JSONObject variables = content().optJSONObject(device);
        return variables == null || variables.isNull(variable) ? null : variables.opt(variable);
    }

    public String getString(String device, String variable) {
        Object value = get(device, variable);
        return value == null ? null : value.toString();
    }

    public Integer getInt(String device, String variable) {
        Object value = get(device, variable);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }

    public Float getFloat(String device, String variable) {
        Object value = get(device, variable);
        return value instanceof Number ? ((Number) value).floatValue() : null;
    }

    public Boolean getBoolean(String device, String variable) {
        Object value = get(device, variable);
        return value instanceof Boolean ? (Boolean) value : null;
    }

    public JSONArray getArray(String device, String variable) {
        Object value = get(device, variable);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    /**
     * The device family, from the DeviceType of the receiver_host; null when missing or unknown.
     */
    public DeviceType getDeviceType() {
        String type = getString(deviceKey(SenderReceiverType.receiver, CascadeType.host), DEVICE_TYPE);
        for (DeviceType deviceType : DeviceType.values()) {
            if (deviceType.name().equals(type)) {
                return deviceType;
            }
        }
        return null;
    }

    /**
     * The sopasData text of a scan document.
     */
    public String toJson() {
        return json;
    }
}
