package com.galrivio.safetyassistant.domain.ndef.data.model;

import com.galrivio.safetyassistant.util.HexFormatter;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * The tag's response record (little-endian): error code (byte 0), index of the failing
 * sub-command (1), the UUID of the command it answers (8-23), the device's power-up counters
 * (24-33); with the command of the command record.
 */
public class NdefResponse implements Serializable {

    private final byte[] payload;
    private final NdefCommand command;

    public NdefResponse(byte[] payload, NdefCommand command) {
        this.payload = payload.clone();
        this.command = command;
    }

    public NdefCommand getCommand() {
        return command;
    }

    /**
     * The status (error code, failing sub-command) when the response answers the command, else
     * null.
     */
    public String getResult() {
        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        if (!new UUID(bb.getLong(16), bb.getLong(8)).equals(command.getUuid())) {
            return null;
        }
        return HexFormatter.toHex(payload[0] & 0xFF, 2) + " " + HexFormatter.toHex(payload[1] & 0xFF, 2);
    }
}
