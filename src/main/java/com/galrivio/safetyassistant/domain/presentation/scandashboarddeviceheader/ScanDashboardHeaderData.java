package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.common.view.color.BeamColor;
import com.galrivio.safetyassistant.core.data.model.ReceiverType;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.base.TopIndicatorMode;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The header of one device of a scan (the receiver of a cascade member), read from the scan's
 * SOPAS variables (see ScanData).
 */
public abstract class ScanDashboardHeaderData {

    protected final ScanData data;
    protected final String device;
    private final CascadeType cascadeType;
    private final boolean connected;

    /**
     * @param device      the receiver's name in the scan data
     * @param cascadeType the cascade member, null when the system is no cascade
     */
    protected ScanDashboardHeaderData(ScanDocument scan, String device, CascadeType cascadeType) {
        this.data = scan.getScanData();
        this.device = device;
        this.cascadeType = cascadeType;
        this.connected = Boolean.TRUE.equals(scan.getPoweredDevice());
    }

    public abstract Device.DeviceType getDeviceType();

    public CascadeType getCascadeType() {
        return cascadeType;
    }

    /**
     * Whether the device was powered when it was scanned, so that its live values are valid.
     */
    public boolean isConnected() {
        return connected;
    }

    public DeviceValue getSupplyVoltage() {
        Float volts = data.getFloat(device, "SupplyVoltage");
        return volts == null ? null : new DeviceValue(R.string.value_format_voltage, volts);
    }

    public Float getTemperature() {
        return data.getFloat(device, "Temperature");
    }

    public boolean hasSafeOutput() {
        return data.getBoolean(device, "OssdActive") != null;
    }

    public boolean isSafeOutputActive() {
        return Boolean.TRUE.equals(data.getBoolean(device, "OssdActive"));
    }

    public String getSafeOutputText() {
        return SafetyAssistantApplication.getAppContext().getString(isSafeOutputActive() ? R.string.scan_dashboard_header_ossd_on : R.string.scan_dashboard_header_ossd_off);
    }

    /**
     * The name of this member's sender in the scan data.
     */
    protected String getSenderDevice() {
        return SenderReceiverType.sender.name() + device.substring(device.indexOf('_'));
    }

    /**
     * A number variable formatted with the string resource, or null when missing.
     */
    protected DeviceValue value(String variable, int stringRes) {
        Float value = data.getFloat(device, variable);
        return value == null ? null : new DeviceValue(stringRes, value);
    }

    /**
     * Error when a unit has a current error, warning when it has a warning, else ok.
     */
    protected StatusLevel getStatus(String unit) {
        StatusLevel level = StatusLevel.ok;
        JSONArray errors = data.getArray(unit, ScanData.ERRORS);
        for (int i = 0; errors != null && i < errors.length(); i++) {
            JSONObject error = errors.optJSONObject(i);
            level = "error".equals(error.optString("Level")) ? StatusLevel.error : level == StatusLevel.ok ? StatusLevel.warning : level;
        }
        return level;
    }

    public ReceiverType getReceiverType() {
        return valueOf(ReceiverType.class, data.getString(device, "ReceiverType"));
    }

    public StatusLevel getReceiverStatus() {
        return getStatus(device);
    }

    public StatusLevel getSenderStatus() {
        return getStatus(getSenderDevice());
    }

    /**
     * The receiver is drawn dimmed when it was not powered, the sender when the scan holds nothing
     * of it.
     */
    public boolean isReceiverDimmed() {
        return !connected;
    }

    public boolean isSenderDimmed() {
        return !data.hasDevice(getSenderDevice());
    }

    public BeamColor getTopIndicatorColor() {
        return valueOf(BeamColor.class, data.getString(device, "TopIndicator"));
    }

    public TopIndicatorMode getTopIndicatorMode() {
        return valueOf(TopIndicatorMode.class, data.getString(device, "TopIndicatorMode"));
    }

    /**
     * The constant of the enum named by a variable's value, or null.
     */
    protected static <E extends Enum<E>> E valueOf(Class<E> type, String name) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
