package de.galrivio.hiperface.usbbox.common;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Utility class for the hiperface usb box
 *
 */
public abstract class UsbUtils {
    private UsbUtils() {
    }
    
    /**
     * Calculates the checksum for byte array
     * 
     * @param data the bytes
     * @param startIndex the first byte to include
     * @param size the number of bytes to include
     * @return calculated checksum
     */
    public static byte calculateChecksum(byte[] data, int startIndex, int size) {
        // XOR of all bytes in the range. For example, 0xff ^ 0x42 = 0xbd. Negative bytes
        // sign-extend into the int, but the cast back to byte keeps only the low 8 bits, so the
        // result is unaffected. A size of 0 gives 0.
        int result = 0x00;
        for (int i = startIndex; i < startIndex + size; i++) {
            result = result ^ data[i];
        }
        return (byte)result;
    }
    
    /**
     * Formats the message from data with given parameters
     * 
     * @param message the message
     * @param data the data
     * @param index index in data
     * @param count count of bytes
     * @return formated message
     */
    public static String formatMessage(String message, byte[] data, int index, int count) {
        // Produces "message [0a, ff]". With count 0 it produces "message []". Reads data[index]
        // through data[index + count - 1], so that range must lie inside the array.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(hexByte(data[i+index]));
        }
        sb.append(']');
        sb.insert(0, " [");
        sb.insert(0, message);
        return sb.toString();
    }
    
    /**
     * Format the byte to hex string.
     * 
     * @param b the byte
     * @return the hex string
     */
    public static String hexByte(byte b) {
        // Pads to two digits, then keeps the last two. 0x5 gives "005", which becomes "05". -1
        // gives "00ffffffff", and skipping the first 8 characters leaves "ff". This is why
        // negative bytes print correctly.
        return ("00" + Integer.toHexString(b)).substring(
                Integer.toHexString(b).length());
    }

    /**
     * Compares the content of two ranges within two byte arrays for equality. If one or more ranges are partly contained
     * within or not contained within their corresponding arrays an exception is thrown. This is a simple comparison that
     * does not take care of timing issues (a side channel attack vulnerability).
     * 
     * @param array1
     *            The first array.
     * @param offset1
     *            The start offset within the first array.
     * @param array2
     *            The second array.
     * @param offset2
     *            The start offset within the second array.
     * @param lengthToCompare
     *            The length of the range to compare.
     * @return true if both ranges within their corresponding arrays are matching, false otherwise.
     */
    
    
    public static boolean arrayRangeEquals(byte[] array1, int offset1, byte[] array2, int offset2, int lengthToCompare) {
        // Each offset must point inside its array even when lengthToCompare is 0. An empty array
        // therefore always throws here.
        if ((offset1 < 0) || (offset1 >= array1.length)) {
            String errMsg = String.format("index out of bounds: offset1=%s, array1.length=%s.",
                                          offset1, array1.length);
            throw new IllegalArgumentException(errMsg);
        }
        if ((offset2 < 0) || (offset2 >= array2.length)) {
            String errMsg = String.format("index out of bounds: offset2=%s, array2.length=%s.",
                                          offset2, array2.length);
            throw new IllegalArgumentException(errMsg);
        }

        // Checks that each range fits at its end. The offset checks above already handle the
        // start.
        if (offset1 + lengthToCompare > array1.length) {
            String errMsg = String.format("index out of bounds: offset1=%s, count=%s, array1.length=%s.",
                                          offset1, lengthToCompare, array1.length);
            throw new IllegalArgumentException(errMsg);
        }
        if (offset2 + lengthToCompare > array2.length) {
            String errMsg = String.format("index out of bounds: offset2=%s, count=%s, array2.length=%s.",
                                          offset2, lengthToCompare, array2.length);
            throw new IllegalArgumentException(errMsg);
        }

        // Returns at the first mismatch, so the time taken depends on how many leading bytes
        // match.
        for (int i = 0; i < lengthToCompare; i++) {
            if (array1[offset1 + i] != array2[offset2 + i]) {
                return false;
            }
        }
        return true;
    }
    
    

    
    
    /**
     * Formats a dump of the given {@link ByteBuffer}.
     * 
     * @param rbb
     *            The {@link ByteBuffer} to format.
     * @return The dump.
     */
    public static String toHexDump(ByteBuffer rbb) {
        int bufSize = rbb.getSize();
        byte[] _buf = new byte[bufSize];
        // Only getSize() bytes are copied, so the dump covers the buffer's logical content.
        rbb.copyInto(_buf, 0, 0, rbb.getSize());
        return toHexDump(_buf, 0, bufSize);
    }
    
    /**
     * Formats the specified bytes as hex string.
     * 
     * @param data
     *            the bytes to format
     * @return the hex string.
     */
    public static String toHexDump(byte[] data) {
        return toHexDump(data, 0, data.length);
    }
    
    /**
     * Formats the specified bytes as hex string.
     * 
     * @param data
     *            the bytes to format
     * @param offset
     *            the start position within the bytes
     * @param length
     *            the length of the bytes to format
     * @return the hex string.
     */
    public static String toHexDump(byte[] data, int offset, int length) {
        StringBuilder buf = new StringBuilder();
        StringBuilder chars = new StringBuilder();
        
        // Clips the count to the bytes available after offset. The line labels count from offset,
        // not from the start of the array.
        final int _count = Math.min(length, data.length - offset);
        final int _LINE_LENGTH = 16;
        // Rounds up to whole 16-byte lines. For example, 20 bytes give (20 + 15) / 16 = 2 lines,
        // and 0 bytes give no lines, only "0 Bytes.".
        final int _LINES = (_count + (_LINE_LENGTH - 1)) / _LINE_LENGTH;
        for (int i = 0; i < _LINES; i++) {
            int start = (i * _LINE_LENGTH);
            buf.append(toHex(start, 4)).append(": ");
            for (int j = 0; j < _LINE_LENGTH; j++) {
                int adr = start + j;
                if (adr >= _count) {
                    buf.append("   ");
                    chars.append(' ');
                } else {
                    if (j > 0) {
                        // Puts a '-' between the 8th and 9th byte of each line instead of a space.
                        if ((j % 8) == 0) {
                            buf.append('-');
                        } else {
                            buf.append(' ');
                        }
                    }
                    byte b = data[adr + offset];
                    buf.append(toHex(b, 2));
                    // Control characters are shown as '.' so the text column cannot break the line
                    // layout.
                    chars.append(Character.isISOControl(b) ? '.' : (char)b);
                }
            }
            buf.append("  ").append(chars).append('\n');
            chars.setLength(0);
        }
        return buf.append(_count + " Bytes.").toString();
    }
    
    
    
    /**
     * Renders the given value as hex string.
     * 
     * @param value
     *            the value to be rendered
     * @param length
     *            the length of the output
     * @return the hex string.
     */
    private static String toHex(int value, int length) {
        // Truncates from the left, keeping the low digits. This turns a sign-extended byte such as
        // "ffffffb0" into "b0" at length 2, and wraps addresses above 0xffff at length 4.
        StringBuilder s = new StringBuilder(Integer.toHexString(value));
        while (s.length() > length) {
            s.deleteCharAt(0);
        }
        while (s.length() < length) {
            s.insert(0, '0');
        }
        return s.toString();
    }
}
