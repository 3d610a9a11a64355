package de.galrivio.sopas.utils;

public class ByteArrayUtil {

    private ByteArrayUtil() {}

    public static boolean testEqual(byte[] array1, byte[] array2) {
        if (array1.length != array2.length) {
            return false;
        }
        return testEqual(array1, array2, array1.length);
    }

    /**
     * Compares only the first length bytes. Returns false if either array is shorter than length,
     * and true for length 0.
     */
    public static boolean testEqual(byte[] array1, byte[] array2, int length) {
        final int size1 = array1.length;
        final int size2 = array2.length;
        if (size1 < length || size2 < length) {
            return false;
        }
        for (int idx = 0; idx < length; idx++) {
            if (array1[idx] != array2[idx]) {
                return false;
            }
        }
        return true;
    }

    public static byte calculateChecksum(byte[] content, int beginIndex, int length) {
        byte checksum = 0;
        // length counts from beginIndex: begin 2 with length 3 XORs indices 2, 3 and 4. An empty
        // range gives 0.
        for (int idx = beginIndex; idx < beginIndex + length; idx++) {
            checksum = (byte)(checksum ^ content[idx]);
        }
        return checksum;
    }

    public static byte calculateChecksum(byte[] content) {
        return calculateChecksum(content, 0, content.length);
    }

    private static final byte BYTE_BLANK = ' ';

    public static String arrayToString(byte[] array) {
        return arrayToString(array, 0, array.length, array.length);
    }

    public static String arrayToString(byte[] array, int offset, int length, int maxLength) {
        if (array == null) return null;

        StringBuffer buf = new StringBuffer();
        // A maxLength of -1 means no limit. Otherwise at most maxLength bytes are shown, followed
        // by " ... ".
        final int displayLength = (maxLength == -1 || length <= maxLength) ? length : maxLength;

        buf.append("{");
        for (int idx = offset; idx < offset + displayLength; idx += 1) {
            // Groups output in fours by absolute index, so a nonzero offset shifts where the gaps
            // fall.
            if (idx > 0 && idx % 4 == 0) {
                buf.append("  ");
            }

            // Bytes are signed, so 0x80..0xFF are also below the blank and print as hex. Hex has
            // no leading zero: 0x0A gives "a" and 0x85 gives "85".
            if (array[idx] < BYTE_BLANK) {
                buf.append(Integer.toHexString(array[idx] & 0xFF));
            }
            else {
                buf.append("'").append((char)array[idx]).append("'");
            }
            buf.append(' ');
        }
        // get rid of last blank
        if (displayLength > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        if (length != displayLength) {
            buf.append(" ... ");
        }
        buf.append("}");

        return buf.toString();
    }

    /**
     * read bytes from byte buffer starting from start up to length and append the decimal value of each byte to a String
     */
    public static String arrayToString(ByteBuffer buffer, int start, int length) {
        StringBuffer strBuf = new StringBuffer();
        for (int idx = 0; idx < length; idx += 1) {
            // Signed decimals are joined without separators, so {1, 23} and {12, 3} both give
            // "123".
            strBuf.append(buffer.getByteAt(start + idx));
        }
        return strBuf.toString();
    }

    /**
     * read bytes from byte buffer starting from start up to length and interpret bytes as int
     */
    public static int arrayToInt(ByteBuffer buffer, int start, int length) {
        // Keeps only the low 32 bits of the long result.
        return (int)arrayToLong(buffer, start, length);
    }

    /**
     * read bytes from byte buffer starting from start up to length and interpret bytes as long
     */
    public static long arrayToLong(ByteBuffer buffer, int start, int length) {
        long interpretableValue = 0;
        for (int idx = start; idx < start + length; idx += 1) {
            interpretableValue = interpretableValue << 8; // left shift of one byte
            // Big endian. A byte 0xFF reads as -1, and adding 256 gives 255, so {0x01, 0xFF}
            // yields 511. More than 8 bytes shifts the leading ones out.
            interpretableValue += buffer.getByteAt(idx);
            if (buffer.getByteAt(idx) < 0) {
                interpretableValue += 256;
            }
        }
        return interpretableValue;
    }

    /**
     * write value into a new byte buffer with size length in big endian order
     */
    public static ByteBuffer longToArray(long value, int length) {
        return longToArray(new ByteBuffer(), value, length);
    }

    /**
     * write value into target byte buffer with size length in big endian order
     */
    public static ByteBuffer longToArray(ByteBuffer target, long value, int length) {
        // Most significant byte first: 0x1234 with length 3 gives 00 12 34. A length too small
        // drops the high bytes.
        for (int idx = length - 1; idx >= 0; idx -= 1) {
            target.append((byte)(value >> (idx * 8)));
        }
        return target;
    }

    public static final byte[] cloneArray(byte[] original) {
        final int arrayLength = original.length;
        byte[] clone = new byte[arrayLength];
        System.arraycopy(original, 0, clone, 0, arrayLength);
        return clone;
    }

}
