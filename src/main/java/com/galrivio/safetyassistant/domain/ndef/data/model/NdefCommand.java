package com.galrivio.safetyassistant.domain.ndef.data.model;

import com.galrivio.safetyassistant.domain.ndef.data.SopasVariable;

import de.galrivio.nfcplugin.enums.NdefCommandType;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * A command of the tag's command record (34 bytes, little-endian): command id (byte 0), cascade
 * device (1), 32-bit arguments (2-5), UUID (6-21), the time it was written in milliseconds since
 * the epoch (22-29), a 16-bit counter (30, 31), CRC16 (32, 33).
 */
public class NdefCommand implements Serializable {

    private final byte[] payload;

    protected NdefCommand(byte[] payload) {
        this.payload = payload.clone();
    }

    /**
     * The command of a command record payload, as the class of its type.
     */
    public static NdefCommand parse(byte[] payload) {
        NdefCommandType type = NdefCommandType.fromId(payload[0]);
        if (type == NdefCommandType.REQUEST_SINGLE_VARIABLE) {
            return new NdefSopasVariableCommand(payload);
        } else if (type == NdefCommandType.READ_ADDITIONAL_DATASET) {
            return new NdefReadDatasetCommand(payload);
        }
        return new NdefCommand(payload);
    }

    /**
     * The command record payload.
     */
    public byte[] getPayload() {
        return payload.clone();
    }

    private ByteBuffer buffer() {
        return ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * The type, or null for an id the app does not know.
     */
    public NdefCommandType getType() {
        return NdefCommandType.fromId(payload[0]);
    }

    protected int getArguments() {
        return buffer().getInt(2);
    }

    public UUID getUuid() {
        return new UUID(buffer().getLong(14), buffer().getLong(6));
    }

    public long getTimestamp() {
        return buffer().getLong(22);
    }

    public int getCounter() {
        return buffer().getShort(30) & 0xFFFF;
    }

    /**
     * The SOPAS variable the command asks for; null unless it asks for one.
     */
    public SopasVariable getSopasVariable() {
        return null;
    }
}
