package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Class for access to packed data. Values are extracted from the packed data
 * or are stored encoded.
 * 
 */
public class PackedAccess {

    /**
     * The selection set by selectBytes or selectAll. Only the IO-Link branch of calcByteIndex
     * reads m_offset and m_count. The other two branches index the whole array.
     */
    private int m_count;

    private int m_offset;

    /**
     * Held as passed, not copied. setBool writes straight into this array, and getBuffer returns
     * the same array, so callers see every change. The ByteBuffer factories hand in a fresh array
     * from toByteArray, so their writes never reach the ByteBuffer.
     */
    private final byte[] m_packedData;

    private final boolean m_reverseBytes;

    private boolean m_isIOLink;

    /**
     * Creates a new instance.
     * 
     * @param data
     *            the packed data.
     * @param reverseBytes
     *            whether to reverse the bytes.
     * @param isIOLink
     *            whether to encode the bytes according to io link.
     */
    private PackedAccess(byte[] data, boolean reverseBytes, boolean isIOLink) {
        m_packedData = data;
        m_reverseBytes = reverseBytes;
        m_isIOLink = isIOLink;
        // Must run after m_packedData is assigned, because selectAll reads its length.
        selectAll();
    }

    /**
     * Creates a new instance where the bytes are stored in scdned interface
     * (non-iolink) order.
     * 
     * @param data
     *            the packed data.
     * @param isIOLink
     *            whether to encode the bytes for iolink.
     * @return the created instance.
     */
    public static PackedAccess init(byte[] data, boolean isIOLink) {
        return new PackedAccess(data, false, isIOLink);
    }

    /**
     * Creates a new instance where the bytes are stored in reverse scdned
     * interface order.
     * 
     * @param data
     *            the packed data.
     * @param isIOLink
     *            whether to encode the bytes for iolink.
     * @return the created instance.
     */
    public static PackedAccess initReversed(byte[] data, boolean isIOLink) {
        return new PackedAccess(data, true, isIOLink);
    }

    /**
     * Transforms the contents of a <code>ByteBuffer</code> into a new byte
     * array.
     * 
     * @param buffer
     *            the <code>ByteBuffer</code>.
     * @return a new byte array with the contents of <code>buffer</code>.
     */
    private static byte[] toByteArray(ByteBuffer buffer) {
        // An empty ByteBuffer yields a zero-length array. The instance can still be created, but
        // every bit access then fails with an index exception.
        byte[] b = new byte[buffer.getSize()];
        buffer.copyInto(b, 0, 0, buffer.getSize());
        return b;
    }

    /**
     * Creates a new instance from a ByteBuffer where the bytes are stored in
     * scdned interface (non-iolink) order.
     * 
     * @param data
     *            the packed data.
     * @param isIOLink
     *            whether to encode the bytes for iolink.
     * @return the created instance.
     */
    public static PackedAccess init(ByteBuffer data, boolean isIOLink) {
        return init(toByteArray(data), isIOLink);
    }

    /**
     * Creates a new instance from a ByteBuffer where the bytes are stored in
     * reverse scdned interface order.
     * 
     * @param data
     *            the packed data.
     * @param isIOLink
     *            whether to encode the bytes for iolink.
     * @return the created instance.
     */
    public static PackedAccess initReversed(ByteBuffer data, boolean isIOLink) {
        return initReversed(toByteArray(data), isIOLink);
    }

    /**
     * Returns a bit-field that is an unsigned integer.
     * 
     * @param bitOffset
     *            the bit offset inside the byte.
     * @param bitCount
     *            the number of bits.
     * @return the value of the bit-field.
     */
    public int getUInt(int bitOffset, int bitCount) {
        // The long result is narrowed to int. A 32-bit field with its top bit set comes back
        // negative, and wider fields lose their high bits.
        return (int) getValue(bitOffset, bitCount, false);
    }

    /**
     * Sets the offset and count of bytes to work with.
     * 
     * @param offset
     *            the offset.
     * @param count
     *            the number of bytes.
     * @return <code>this</code>.
     */
    public PackedAccess selectBytes(int offset, int count) {
        // offset must lie inside the array, count must be at least 1, and the range must end
        // within the array. For example, length 4 with offset 2 allows count 1 or 2. A zero-length
        // array can never be selected here.
        if (offset < 0 || offset >= m_packedData.length) {
            throw new IllegalArgumentException("offset is out of range: " + offset);
        }
        if (count < 1 || offset + count > m_packedData.length) {
            throw new IllegalArgumentException("count is out of range: " + count);
        }
        // Fields are assigned only after both checks pass, so a rejected call leaves the previous
        // selection intact.
        m_offset = offset;
        m_count = count;
        return this;
    }

    /**
     * Selects all bytes.
     * 
     * @return <code>this</code>.
     */
    public PackedAccess selectAll() {
        m_offset = 0;
        m_count = m_packedData.length;
        return this;
    }

    /**
     * Returns the offset.
     * 
     * @return the offset.
     */
    public int getOffset() {
        return m_offset;
    }

    /**
     * Returns the count of bytes.
     * 
     * @return the count of bytes.
     */
    public int getCount() {
        return m_count;
    }

    /**
     * Calculates the index of a bit in the m_packedData array.
     * 
     * @param bitOffset
     *            the offset of the bit inside the data.
     * @return the index of the byte to use for a bit.
     */
    private int calcByteIndex(int bitOffset) {
        // Bit 0 is the least significant bit of an end byte, and each further 8 bits move one byte
        // inward. IO-Link takes precedence over reverseBytes. IO-Link counts back from the last
        // selected byte: offset 2, count 3, bit 9 gives 2+3-1-1 = 3.
        if (m_isIOLink) {
            return m_offset + m_count - 1 - (bitOffset / 8);
        } else if (m_reverseBytes) {
            // Reversed order counts forward from byte 0 of the whole array: bit 9 gives byte 1.
            return bitOffset / 8;
        } else {
            // Default order counts back from the last byte of the whole array: length 4, bit 9
            // gives 4-1-1 = 2.
            return m_packedData.length - 1 - (bitOffset / 8);
        }
    }

    /**
     * Returns one bit as boolean value.
     * 
     * @param bitOffset
     *            the bit offset inside the data.
     * @return the boolean value.
     */
    public boolean getBool(final int bitOffset) {
        final int i = calcByteIndex(bitOffset);
        // The byte is sign-extended to int, but only the single masked bit below 8 is tested, so
        // the sign has no effect.
        int d = m_packedData[i];
        // % binds tighter than <<, so this is 1 << (bitOffset % 8). Bit 9 gives mask 0x02.
        int b = 1 << bitOffset % 8;
        return (d & b) != 0;
    }

    /**
     * Sets one bit as boolean value.
     * 
     * @param bitOffset
     *            the bit offset inside the data.
     * @param value
     *            the boolean value.
     */
    public void setBool(final int bitOffset, final boolean value) {
        final int i = calcByteIndex(bitOffset);
        if (value) {
            m_packedData[i] |= 1 << bitOffset % 8;
        } else {
            m_packedData[i] &= ~(1 << bitOffset % 8);
        }
    }

    /**
     * Returns an integer value coded inside some bits.
     * 
     * @param bitOffset
     *            the bit offset inside the data.
     * @param width
     *            the number of bits.
     * @param signed
     *            whether the result is signed.
     * @return the extracted value.
     */
    public long getValue(int bitOffset, final int width, boolean signed) {
        // set the sign bit with the highest bit of width
        long ret = 0;
        // For a set sign bit, start with all ones so the bits above width stay 1 after the loop.
        // Width 8 with byte 0xA0 gives -96.
        if (signed && getBool(bitOffset + width - 1)) {
            ret = -1L;
        }

        // Both branches are needed. Bits can be clear in the data while ret starts at -1, so each
        // bit is forced explicitly.
        for (int i = 0; i < width; ++i, bitOffset += 1) {
            if (getBool(bitOffset)) {
                ret |= 1L << i;
            } else {
                ret &= ~(1L << i);
            }
        }
        return ret;
    }

    /**
     * Stores an integer value coded inside some bits.
     * 
     * @param bitOffset
     *            the bit offset inside the data.
     * @param width
     *            the number of bits.
     * @param value
     *            the value to be encoded.
     * @param isSigned
     *            <code>true</code> if the target type is signed.
     * @return <code>this</code>.
     */
    public PackedAccess setValue(int bitOffset, final int width, final long value,
            boolean isSigned) {
        long packedvalue = value;
        // The range is checked only below 64 bits, because at 64 every long fits. Width 8 allows
        // -128..127 signed or 0..255 unsigned. Out-of-range values throw before any bit is
        // written, so the buffer stays unchanged.
        if (width < 64) {
            long min, max;
            if (isSigned) {
                long m = 1L << (width - 1);
                min = -m;
                max = m - 1;
            } else {
                min = 0;
                max = (1L << width) - 1;
            }
            if (packedvalue < min || packedvalue > max) {
                throw new ArithmeticException();
            }
        }
        // Signed values write their low width-1 bits, then the sign bit separately. For in-range
        // values this equals two's complement: -96 in 8 bits gives low bits 0x20 plus sign, which
        // is 0xA0.
        int numBits = isSigned ? width - 1 : width;
        for (int i = 0; i < numBits; ++i) {
            setBool(bitOffset + i, (packedvalue & (1L << i)) != 0);
        }
        if (isSigned) {
            setBool(bitOffset + width - 1, packedvalue < 0);
        }
        return this;
    }

    /**
     * Returns the buffer with the packed data.
     * 
     * @return the underlying packed data buffer.
     */
    public byte[] getBuffer() {
        return m_packedData;
    }

    /**
     * Prints the whole array regardless of selection, byte 0 first and each byte most significant
     * bit first.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("[PackedAccess Buffer=\"");
        for (int i = 0, endI = m_packedData.length; i < endI; ++i) {
            for (int j = 0; j < 8; ++j) {
                sb.append((m_packedData[i] & (1 << (7 - j))) != 0 ? '1' : '0');
            }
        }
        sb.append("\"]");
        return sb.toString();
    }

    /**
     * Converts a single byte coded value into the figuratively signed value by
     * sign extension.
     */
    private static long toSigned(int data, boolean iolink) {
        // Writes data as an unsigned byte and reads it back as signed. data must be 0..255, or
        // setValue throws ArithmeticException. 0xA0 becomes -96.
        byte[] bytes = new byte[1];

        // alloc tmp PackedAccess
        PackedAccess tmp = PackedAccess.init(bytes, iolink);
        // 1. insert positive value
        tmp.setValue(0, 8, data, false);
        // 2. get val as signed value
        return tmp.getValue(0, 8, true);

    }

    /**
     * A test driver for this class.
     */
    public static void main(String[] args) {
        System.out.println(toSigned(0xA0, false)); // -96
        System.out.println(toSigned(0xA3, false)); // -93
        System.out.println(toSigned(0xA4, false)); // -92

    }
}
