package com.galrivio.safetyassistant.core.scan.model;

import com.galrivio.safetyassistant.core.document.model.ScanData;
import com.galrivio.safetyassistant.domain.ndef.data.NdefPowerUpTime;
import com.galrivio.safetyassistant.domain.nfc.error.NfcErrorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One scan as the scan database keeps it: a document of the database com_galrivio_dete4nfc.
 */
public class ScanDocument implements Serializable {

    /**
     * The requestTodoState of a scan that was read completely; only such scans are listed.
     */
    public static final String REQUEST_TODO_STATE_DONE = "done";

    private final String id;
    private String name;
    private final long createdAt;
    private final String requestTodoState;
    private final List<String> photos;
    private String serialNumber;
    private Boolean poweredDevice;
    private ScanData scanData = new ScanData();
    private NdefPowerUpTime powerUpTime;
    private String comment;
    private Integer version;
    private byte[] ndefMessage;
    private NfcErrorInfo nfcErrorInfo;

    public ScanDocument(String id, String name, long createdAt, String requestTodoState, List<String> photos) {
        this.id = id;
        this.name = name;
        this.createdAt = createdAt;
        this.requestTodoState = requestTodoState;
        this.photos = new ArrayList<>(photos);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public String getRequestTodoState() {
        return requestTodoState;
    }

    /**
     * The paths of the photo files attached to the scan.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Whether the device was powered while its tag was read (its live values are then valid);
     * null when not known.
     */
    public Boolean getPoweredDevice() {
        return poweredDevice;
    }

    public void setPoweredDevice(Boolean poweredDevice) {
        this.poweredDevice = poweredDevice;
    }

    /**
     * The SOPAS variables read from the device, never null.
     */
    public ScanData getScanData() {
        return scanData;
    }

    public void setScanData(ScanData scanData) {
        this.scanData = scanData;
    }

    /**
     * The device's uptime counters when the scan was read, with the time of reading; null when
     * not known.
     */
    public NdefPowerUpTime getPowerUpTime() {
        return powerUpTime;
    }

    public void setPowerUpTime(NdefPowerUpTime powerUpTime) {
        this.powerUpTime = powerUpTime;
    }

    /**
     * The user's note on the scan, at most 512 characters; null when none was written.
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The layout version of the stored document (ScanRepository.COUCHBASE_VERSION when this app
     * wrote it); null for a scan not yet stored.
     */
    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * The NDEF message of the device's tag after the scan was read, for developers; null when not
     * known.
     */
    public byte[] getNdefMessage() {
        return ndefMessage;
    }

    public void setNdefMessage(byte[] ndefMessage) {
        this.ndefMessage = ndefMessage;
    }

    /**
     * The trace of the commands sent to the tag while the scan was read; null when not known.
     */
    public NfcErrorInfo getNfcErrorInfo() {
        return nfcErrorInfo;
    }

    public void setNfcErrorInfo(NfcErrorInfo nfcErrorInfo) {
        this.nfcErrorInfo = nfcErrorInfo;
    }
}
