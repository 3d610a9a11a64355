package com.galrivio.safetyassistant.data.infoblocks;

import android.content.Context;

import com.galrivio.dataexmachina.R;
import com.galrivio.safetyassistant.SafetyAssistantApplication;
import com.galrivio.safetyassistant.core.device.Device.DeviceType;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockDescription;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockItem;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockLink;
import com.galrivio.safetyassistant.data.infoblocks.model.InfoBlockTabData;
import com.galrivio.safetyassistant.domain.presentation.extrastripe.DeviceExtraStripeItem;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.util.DeviceTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the info blocks of a document from its SOPAS variables ({@link ScanData}).
 */
public class InfoBlockFactory {

    private InfoBlockFactory() {
    }

    /**
     * The device information of the document: a block for each device, or only for the device
     * at the given position of {@link ScanData#getDevices()}; -1: all devices.
     */
    public static InfoBlockTabData createDeviceInformation(ScanData data, int index, List<DeviceExtraStripeItem> extraStripes) {
        List<String> devices = data.getDevices();
        if (index >= 0) {
            devices = index < devices.size() ? devices.subList(index, index + 1) : new ArrayList<>();
        }
        List<InfoBlockDescription> tabs = new ArrayList<>();
        for (String device : devices) {
            tabs.add(createDeviceBlock(data, device, extraStripes));
        }
        return new InfoBlockTabData(tabs);
    }

    /**
     * The block of one device: a row for each of its single values (lists have screens of their
     * own), and for the receiver host of a deTec4 or deTem a row leading to its system plug.
     */
    public static InfoBlockDescription createDeviceBlock(ScanData data, String device, List<DeviceExtraStripeItem> extraStripes) {
        Context context = SafetyAssistantApplication.getAppContext();
        List<InfoBlockItem> items = new ArrayList<>();
        for (String variable : data.getVariables(device)) {
            Object value = data.get(device, variable);
            if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                items.add(new InfoBlockItem(variable, value.toString(), null));
            }
        }
        DeviceType deviceType = data.getDeviceType();
        if (device.equals(ScanData.deviceKey(SenderReceiverType.receiver, CascadeType.host))
                && (deviceType == DeviceType.detec4 || deviceType == DeviceType.detem)) {
            items.add(new InfoBlockItem(context.getString(R.string.info_block_system_plug), null,
                    new InfoBlockLink(InfoBlockLink.TargetType.SYSTEMPLUG, 0)));
        }
        return new InfoBlockDescription(DeviceTitle.of(context, data, device), items, extraStripes);
    }
}
