package com.galrivio.safetyassistant.core.usecase.errorhistory;

import com.galrivio.safetyassistant.core.data.event.ErrorEventKey;
import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.core.scan.model.ScanDocument;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.model.data.events.PowerUpEventKey;
import com.galrivio.safetyassistant.model.status.level.StatusLevel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The error history of one device of a scan: the entries of its Errors variable, with the scan's
 * power-up time.
 */
public class ErrorHistoryDevice implements Serializable {

    private final String docId;
    private final String key;
    private final String title;
    private final NdefPowerUpTime powerupTime;
    private final List<ErrorEventKey> errors = new ArrayList<>();

    /**
     * @param device the name of the device in the scan's data, e.g. receiver_host
     * @param title  the name the device's tab shows
     */
    public ErrorHistoryDevice(ScanDocument scan, String device, String title) {
        this.docId = scan.getId();
        this.key = device;
        this.title = title;
        this.powerupTime = scan.getPowerUpTime();
        JSONArray entries = scan.getScanData().getArray(device, ScanData.ERRORS);
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            errors.add(new ErrorEventKey(PowerUpEventKey.fromJson(docId, device, entry),
                    "error".equals(entry.optString("Level")) ? StatusLevel.error : StatusLevel.warning));
        }
    }

    public String getDocId() {
        return docId;
    }

    /**
     * The name of the device in the scan's data.
     */
    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public NdefPowerUpTime getPowerupTime() {
        return powerupTime;
    }

    public int getErrorCount() {
        return errors.size();
    }

    public List<ErrorEventKey> getErrors() {
        return errors;
    }
}
