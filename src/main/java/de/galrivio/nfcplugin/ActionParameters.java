/*
 * Mutable parameter holder for one tag action, filled through chained setters that each return the
 * same instance and read back through getters. Offsets and the range bounds stay -1 until set, the
 * command arguments 0, the data-block payload an empty array, and timestamp and UUID null. Base64
 * inputs are decoded right in the setter, so a malformed string fails there rather than where the
 * bytes are used.
 */
package de.galrivio.nfcplugin;

import android.util.Base64;

import de.galrivio.nfcplugin.enums.CascadeDevice;
import de.galrivio.nfcplugin.enums.NdefCommandType;

import java.util.UUID;

public class ActionParameters {
    private NdefCommandType commandType;
    private CascadeDevice cascadeDevice;
    /**
     * Whether a raw read of the tag is enforced
     */
    private boolean enforceRawRead;
    private int from = -1;
    private int to = -1;
    private int commandOffset = -1;
    private int responseOffset = -1;
    private int additionalDataBlockOffset = -1;
    private int ndefCommandArgs = 0;
    private byte[] additionalDataBlockPayload = new byte[0];
    private Long timestamp = null;
    private UUID uuid = null;

    public CascadeDevice getCascadeDevice() {
        return cascadeDevice;
    }

    public NdefCommandType getCommandType() {
        return commandType;
    }

    public ActionParameters commandType(NdefCommandType commandType) {
        this.commandType = commandType;
        return this;
    }

    public ActionParameters from(int from) {
        this.from = from;
        return this;
    }

    public ActionParameters to(int to) {
        this.to = to;
        return this;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public ActionParameters commandOffset(int commandOffset) {
        this.commandOffset = commandOffset;
        return this;
    }

    public ActionParameters responseOffset(int responseOffset) {
        this.responseOffset = responseOffset;
        return this;
    }

    public ActionParameters additionalDataBlockOffset(int additionalDataBlockOffset) {
        this.additionalDataBlockOffset = additionalDataBlockOffset;
        return this;
    }

    public ActionParameters cascadeDevice(CascadeDevice cascadeDevice) {
        this.cascadeDevice = cascadeDevice;
        return this;
    }

    public ActionParameters ndefCommandArgs(int commandArgs) {
        this.ndefCommandArgs = commandArgs;
        return this;
    }

    public int getCommandOffset() {
        return commandOffset;
    }

    public int getResponseOffset() {
        return responseOffset;
    }

    public int getAdditionalDataBlockOffset() {
        return additionalDataBlockOffset;
    }

    public int getNdefCommandArgs() {
        return ndefCommandArgs;
    }

    public ActionParameters additionalDataBlockPayload(String base64String) {
        // Decodes standard Base64 without line wrapping; Android's decoder throws
        // IllegalArgumentException on malformed input, and a successful call replaces any earlier
        // payload.
        this.additionalDataBlockPayload = Base64.decode(base64String, Base64.NO_WRAP);
        return this;
    }

    public byte[] getAdditionalDataBlockPayload() {
        return additionalDataBlockPayload;
    }

    public ActionParameters enforceRawRead(boolean enforceRawRead) {
        this.enforceRawRead = enforceRawRead;
        return this;
    }

    public boolean getEnforceRawRead() {
        return this.enforceRawRead;
    }

    /**
     * Timestamp and UUID are only set here, together. The decoded bytes are treated as a
     * little-endian payload and turned into a UUID by Util.
     */
    public ActionParameters timeStampAndUuid(long timestamp, String base64String) {
        byte[] littleEndianBytes = Base64.decode(base64String, Base64.NO_WRAP);
        this.uuid = Util.littleEndianPayloadToUuid(littleEndianBytes);
        this.timestamp = timestamp;
        return this;
    }

    public UUID getUUID() {
        return uuid;
    }

    /**
     * Null means timeStampAndUuid was never called.
     */
    public Long getTimestamp() { return timestamp; }
}
