package com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.model.lightgrid.detec4;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.common.view.color.BeamColor;
import com.galrivio.safetyassistant.core.data.value.DeviceValue;
import com.galrivio.safetyassistant.core.device.Device;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.presentation.scandashboarddeviceheader.ScanDashboardHeaderData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;

/**
 * The header of a deTec4 light grid (one member of a cascade).
 */
public class Detec4HeaderData extends ScanDashboardHeaderData {

    public Detec4HeaderData(ScanDocument scan, String device, CascadeType cascadeType) {
        super(scan, device, cascadeType);
    }

    @Override
    public Device.DeviceType getDeviceType() {
        return Device.DeviceType.detec4;
    }

    public boolean isEffectiveResolution() {
        return Boolean.TRUE.equals(data.getBoolean(device, "EffectiveResolution"));
    }

    public DeviceValue getResolution() {
        return value("Resolution", R.string.value_format_mm);
    }

    public DeviceValue getLength() {
        return value("Length", R.string.value_format_mm);
    }

    /**
     * Whether the sender is the one for a resolution of 14 mm.
     */
    public boolean isSender14() {
        Integer resolution = data.getInt(device, "Resolution");
        return resolution != null && resolution == 14;
    }

    /**
     * Grey while the device was not powered, else green with the safe output on and red with it
     * off.
     */
    public BeamColor getLightGridColor() {
        Boolean ossd = data.getBoolean(device, "OssdActive");
        if (!isConnected() || ossd == null) {
            return BeamColor.grey;
        }
        return ossd ? BeamColor.green : BeamColor.red;
    }
}
