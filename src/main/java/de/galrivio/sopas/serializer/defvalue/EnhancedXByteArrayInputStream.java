/*
 * Turns bit fields read through the inherited read(bitCount) into booleans and signed or unsigned
 * longs.
 */
package de.galrivio.sopas.serializer.defvalue;

public class EnhancedXByteArrayInputStream extends XByteArrayInputStream {

    public boolean readBool() {
        return read(1)[0] != 0;
    }

    public long readUnsigned(int bitCount) {
        return getLong(read(bitCount), 0, bitCount, false);
    }

    public long readSigned(int bitCount) {
        return getLong(read(bitCount), 0, bitCount, true);
    }

    /**
     * Sums bits from the least significant upward, and for signed fields the top bit weighs
     * -2^(bitCount-1); for example, 4 bits 1110 give 6-8 = -2. At 64 bits toAdd overflows to
     * Long.MIN_VALUE, hence the addition.
     */
    protected static long getLong(byte[] buffer, int bitOffset, int bitCount, boolean withSign) {
        long result = 0L, toAdd = 1L;
        int bitLength = withSign ? bitCount - 1 : bitCount;
        for (int i = 0; i < bitLength; i++, toAdd = toAdd << 1) {
            if (getBool(buffer, bitOffset + i)) {
                result += toAdd;
            }
        }
        if (withSign && getBool(buffer, bitOffset + bitCount - 1)) {
            if (toAdd < 0) {
                result += toAdd;
            } else {
                result -= toAdd;
            }
        }
        return result;
    }

    /**
     * Bit 0 is the lowest bit of the buffer's last byte.
     */
    public static boolean getBool(byte[] buffer, int bitNo) {
        byte bitmask = (byte) (1 << (bitNo % 8));
        return (buffer[buffer.length - 1 - bitNo / 8] & bitmask) != 0;
    }
}
