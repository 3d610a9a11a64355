package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.scangrid;

import android.content.Context;
import android.graphics.PathEffect;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.domain.presentation.scangridfieldsetview.model.DrawStyles;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;

import org.json.JSONArray;

/**
 * The header of a scanGrid: its data and its fields.
 */
public class ScanGridHeaderModel extends ScanDashboardHeaderData {

    public ScanGridHeaderModel(ScanDocument scan, String device, CascadeType cascadeType) {
        super(scan, device, cascadeType);
    }

    @Override
    public Device.DeviceType getDeviceType() {
        return Device.DeviceType.scangrid;
    }

    /**
     * The supply voltage, its value null when not known.
     */
    @Override
    public DeviceValue getSupplyVoltage() {
        return new DeviceValue(R.string.value_format_voltage, data.getFloat(device, "SupplyVoltage"));
    }

    public String getDeviceTypeKey(Context context) {
        return textOrNotAvailable(context, data.getString(device, "TypeKey"));
    }

    public String getSerialNumber(Context context) {
        return textOrNotAvailable(context, data.getString(device, "SerialNumber"));
    }

    private static String textOrNotAvailable(Context context, String text) {
        return text != null ? text : context.getString(R.string.general_not_available);
    }

    /**
     * Field outlines are dashed when the device was not powered: the fields are then the stored
     * ones, not what the device saw.
     */
    public PathEffect getDrawStyle() {
        return isConnected() ? null : DrawStyles.dashEffect;
    }

    /**
     * The beam lengths (mm) of the warning field, null when not known.
     */
    public int[] getWarnField() {
        return beamLengths("WarningField");
    }

    public int[] getProtectionField() {
        return beamLengths("ProtectiveField");
    }

    /**
     * The beam lengths measured when the scan was read.
     */
    public int[] getStatusField() {
        return beamLengths("BeamLengths");
    }

    private int[] beamLengths(String variable) {
        JSONArray lengths = data.getArray(device, variable);
        if (lengths == null) {
            return null;
        }
        int[] beams = new int[lengths.length()];
        for (int i = 0; i < beams.length; i++) {
            beams[i] = lengths.optInt(i);
        }
        return beams;
    }
}
