package com.galrivio.safetyassistant.domain.ndef.data.model;

import com.galrivio.safetyassistant.domain.sopas.userlevel.SopasUserLevel;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The tag's challenge record: four 32-bit little-endian salts, the device's and those of the user
 * levels in the order of SopasUserLevel.
 */
public class NdefChallenge implements Serializable {

    private final Salt[] salts = new Salt[1 + SopasUserLevel.values().length];

    public NdefChallenge(byte[] payload) {
        ByteBuffer bb = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < salts.length; i++) {
            salts[i] = new Salt(bb.getInt(i * 4) & 0xFFFFFFFFL);
        }
    }

    public Salt getDeviceChallenge() {
        return salts[0];
    }

    public Salt getUserChallenge(SopasUserLevel userLevel) {
        return salts[1 + userLevel.ordinal()];
    }

    /**
     * One salt of the challenge.
     */
    public static class Salt implements Serializable {

        private final long value;

        Salt(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
