package com.galrivio.safetyassistant.domain.ndef.data.model;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Where the datasets lie in the tag's NDEF file (the offsets record: three 16-bit little-endian
 * byte offsets): the standard dataset from start to middle, the additional one from middle to end.
 */
public class NdefOffsets implements Serializable {

    private final int start;
    private final int middle;
    private final int end;

    public NdefOffsets(byte[] payload) {
        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        start = bb.getShort(0) & 0xFFFF;
        middle = bb.getShort(2) & 0xFFFF;
        end = bb.getShort(4) & 0xFFFF;
    }

    public int getStart() {
        return start;
    }

    public int getMiddle() {
        return middle;
    }

    public int getEnd() {
        return end;
    }
}
