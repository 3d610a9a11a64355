/*
 * Reads the deTem values of one device from the scan data: beam separation and count, device
 * variant, muting arms and the colour of each of up to four beams. Every getter reads the
 * variables again on each call, and nothing is cached. A missing variable yields null, false,
 * standard or a grey beam rather than an exception.
 */
package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detem;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.view.color.BeamColor;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;

import org.json.JSONArray;

/**
 * The header of a deTem multi-beam safety light barrier.
 */
public class DetemHeaderData extends ScanDashboardHeaderData {

    /**
     * Values of the DeviceVariant variable; a name not listed here falls back to standard.
     */
    public enum DeviceVariant {
        standard, core, lt_muting
    }

    public DetemHeaderData(ScanDocument scan, String device, CascadeType cascadeType) {
        super(scan, device, cascadeType);
    }

    @Override
    public Device.DeviceType getDeviceType() {
        return Device.DeviceType.detem;
    }

    public DeviceValue getBeamSeparation() {
        return value("BeamSeparation", R.string.value_format_mm);
    }

    public DeviceValue getNumberOfBeams() {
        Integer beams = data.getInt(device, "NumberOfBeams");
        // Reads the count as an Integer, not the Float that value() reads.
        return beams == null ? null : new DeviceValue(R.string.value_format_count, beams);
    }

    /**
     * The two-beam device has the short stick.
     */
    public boolean isShortStick() {
        Integer beams = data.getInt(device, "NumberOfBeams");
        return beams != null && beams == 2;
    }

    public DeviceVariant getDeviceVariant() {
        DeviceVariant variant = valueOf(DeviceVariant.class, data.getString(device, "DeviceVariant"));
        return variant != null ? variant : DeviceVariant.standard;
    }

    public boolean hasMuting() {
        // Any present value, even one naming no side, counts as muting, and in that case neither
        // arm getter returns true.
        return data.getString(device, "MutingArms") != null;
    }

    public boolean hasLeftMutingArm() {
        String arms = data.getString(device, "MutingArms");
        return "left".equals(arms) || "both".equals(arms);
    }

    public boolean hasRightMutingArm() {
        String arms = data.getString(device, "MutingArms");
        return "right".equals(arms) || "both".equals(arms);
    }

    public BeamColor getBeam1Color() {
        return getBeamColor(0);
    }

    public BeamColor getBeam2Color() {
        return getBeamColor(1);
    }

    public BeamColor getBeam3Color() {
        return getBeamColor(2);
    }

    public BeamColor getBeam4Color() {
        return getBeamColor(3);
    }

    /**
     * Green for a free beam, yellow for a weak one, red for an interrupted one; grey for a beam
     * whose state is unknown; none for a beam the device lacks.
     */
    private BeamColor getBeamColor(int beam) {
        Integer beams = data.getInt(device, "NumberOfBeams");
        // A beam index at or above the count gets none. For example, with 2 beams, beams 2 and 3
        // are none. When the count is missing, all four beams go on to the states.
        if (beams != null && beam >= beams) {
            return BeamColor.none;
        }
        JSONArray states = data.getArray(device, "BeamStates");
        // When the device was unpowered or the array is missing, the empty string falls to grey.
        // optString also returns an empty string for an index past the array's end.
        String state = isConnected() && states != null ? states.optString(beam) : "";
        switch (state) {
            case "free":
                return BeamColor.green;
            case "weak":
                return BeamColor.yellow;
            case "interrupted":
                return BeamColor.red;
            default:
                return BeamColor.grey;
        }
    }
}
