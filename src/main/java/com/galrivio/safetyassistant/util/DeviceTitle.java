package com.galrivio.safetyassistant.util;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;

/**
 * The name a device of a scan goes by on the screens' tabs: its unit, and in a cascade also its
 * place, e.g. "Receiver Guest 1".
 */
public final class DeviceTitle {

    private DeviceTitle() {
    }

    /**
     * @param device the name of the device in the scan's data, e.g. receiver_guest1
     */
    public static String of(Context context, ScanData data, String device) {
        String[] parts = device.split("_");
        String unit = context.getString(SenderReceiverType.valueOf(parts[0]) == SenderReceiverType.receiver
                ? R.string.sopas_sender_receiver_type_receiver : R.string.sopas_sender_receiver_type_sender);
        if (!data.isCascade()) {
            return unit;
        }
        CascadeType cascadeType = CascadeType.valueOf(parts[1]);
        return unit + " " + context.getString(cascadeType == CascadeType.host ? R.string.sopas_cascade_type_host
                : cascadeType == CascadeType.guest1 ? R.string.sopas_cascade_type_guest1 : R.string.sopas_cascade_type_guest2);
    }
}
