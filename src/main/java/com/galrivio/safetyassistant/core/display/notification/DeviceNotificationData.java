/*
 * Builds the values that a notification's detail view shows from one entry of a device's Errors
 * array and its PowerUpEventKey. The constructor derives the level, an ErrorStripeModel with text,
 * troubleshooting and cascade device, and up to four logged info values. The getters only read
 * these results.
 */
package com.galrivio.safetyassistant.core.display.notification;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.model.ErrorCodeDescription;
import com.galrivio.safetyassistant.core.model.notification.NotificationType;
import com.galrivio.safetyassistant.domain.presentation.errorstripe.ErrorStripeModel;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeRole;
import com.galrivio.safetyassistant.model.sopas.device.cascade.CascadeType;
import com.galrivio.safetyassistant.model.sopas.device.cascade.SenderReceiverType;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;

import org.json.JSONObject;

/**
 * What the details of a device notification show: its stripe, kind, event and the values the
 * device logged with it.
 */
public class DeviceNotificationData {

    private final ErrorStripeModel errorStripeModel;
    private final NotificationType type;
    private final PowerUpEventKey powerUpEntry;
    /**
     * Slots for Info1 to Info4; a slot stays null when the entry lacks that key or holds JSON
     * null.
     */
    private final Long[] infos = new Long[4];

    /**
     * @param entry the notification's entry of the device's Errors variable (see ScanData)
     */
    public DeviceNotificationData(ScanData data, PowerUpEventKey key, JSONObject entry) {
        // Any Level other than exactly "error", including a missing one, counts as a warning.
        type = "error".equals(entry.optString("Level")) ? NotificationType.error : NotificationType.warning;
        powerUpEntry = key;
        ErrorCodeDescription description = key.getErrorCodeDescription();
        // Device names have the form of ScanData.deviceKey, so receiver_guest1 splits into
        // receiver and guest1 for the two valueOf calls below.
        String[] parts = key.getDevice().split("_");
        // Without a known description, the formatted error code becomes the text and
        // troubleshooting stays null; the role is cascade whenever the scan holds any guest
        // device.
        errorStripeModel = new ErrorStripeModel(
                description != null ? description.getErrorCodeText() : ErrorCodeDescription.formatErrorCode(key.getErrorCode()),
                description != null ? description.getTroubleshooting() : null,
                type == NotificationType.error ? StatusLevel.error : StatusLevel.warning)
                .setPowerUpEventKey(key)
                .setDevice(SenderReceiverType.valueOf(parts[0]), data.isCascade() ? CascadeRole.cascade : CascadeRole.host, CascadeType.valueOf(parts[1]));
        for (int i = 0; i < infos.length; i++) {
            String name = "Info" + (i + 1);
            // isNull is true for both a missing key and JSON null; otherwise optLong reads the
            // number, so "Info2": 17 puts 17 into infos[1].
            infos[i] = entry.isNull(name) ? null : entry.optLong(name);
        }
    }

    public ErrorStripeModel getErrorStripeModel() {
        return errorStripeModel;
    }

    public NotificationType getType() {
        return type;
    }

    public PowerUpEventKey getPowerUpEntry() {
        return powerUpEntry;
    }

    public Long getInfo1() {
        return infos[0];
    }

    public Long getInfo2() {
        return infos[1];
    }

    public Long getInfo3() {
        return infos[2];
    }

    public Long getInfo4() {
        return infos[3];
    }
}
