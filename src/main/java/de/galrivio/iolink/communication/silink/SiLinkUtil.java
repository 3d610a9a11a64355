/*
 * Converts values between Java types and byte arrays, and between hex text and byte or int arrays;
 * the frame class uses the hex helpers to parse and print frames. Multi-byte numbers are laid out
 * most significant byte first, and hex output is two uppercase digits per byte separated by
 * spaces.
 */
package de.galrivio.iolink.communication.silink;

import java.math.BigInteger;

public class SiLinkUtil
{
    public enum StringEncoding
    {
        OCTET,
        US_ASCII,
        UTF8
    }

    public static byte[] booleanToByteArray(boolean value)
    {
        byte[] result = new byte[1];
        result[0] = value ? (byte)1 : 0;
        return result;
    }

    /**
     * Rounds bitCount up to whole bytes and writes value big-endian: e.g. 0x1234 with 12 bits
     * gives len 2 and {0x12, 0x34}.
     */
    public static byte[] integerToByteArray(int value, int bitCount)
    {
        int rest = bitCount % 8;
        int len = bitCount / 8;
        if (rest > 0)
        {
            len++;
        }

        byte result[] = new byte[len];
        for (int i = 0; i < result.length; i++)
        {
            int maske = (0xFF) << (8 * i);
            // Byte i, counted from the least significant end, goes to position length - i - 1.
            result[result.length - i - 1] = (byte)((value & maske) >>> (8 * i));
        }
        return result;
    }

    public static byte[] floatToByteArray(float value)
    {
        // The IEEE 754 bit pattern is written as 4 big-endian bytes.
        int intValue = Float.floatToIntBits(value);
        return integerToByteArray(intValue, 32);
    }

    public static byte[] stringToByteArray(String value, int length)
    {
        return value.getBytes();
    }

    public static boolean byteArrayToBoolean(byte[] value)
    {
        if (value.length > 0)
        {
            // Only the lowest bit of the last byte counts, so {0x02} is false, and an empty array
            // is false.
            return (value[value.length - 1] & 0x01) > 0;
        }
        else
        {
            return false;
        }
    }

    public static long byteArrayToInteger(byte[] value)
    {
        // Reads two's complement big-endian, so {0xFF} is -1 and {0x00, 0xFF} is 255; longValue
        // keeps only the low 64 bits.
        BigInteger i = new BigInteger(value);
        return i.longValue();
    }

    public static float byteArrayToFloat(byte[] value)
    {
        long intValue = byteArrayToInteger(value);
        // The cast keeps the low 32 bits, the layout floatToByteArray writes.
        return Float.intBitsToFloat((int)intValue);
    }

    public static String byteArrayToString(byte[] value, StringEncoding enc)
    {
        return new String(value);
    }

    public static long unsignedByteArrayToInteger(byte[] value)
    {
        // Signum 1 treats the bytes as a magnitude, so {0xFF} is 255.
        BigInteger i = new BigInteger(1, value);
        return i.longValue();
    }

    public static byte[] hexStringToByteArray(String line)
    {
        StringBuffer buf = new StringBuffer(line.length());
        for (int i = 0; i < line.length(); i++)
        {
            if (!Character.isWhitespace(line.charAt(i)))
            {
                buf.append(line.charAt(i));
            }
        }

        // Whitespace is removed first, so "0A 1b" gives {0x0A, 0x1B}; an odd trailing digit is
        // dropped by the integer division, and a non-hex pair makes parseInt throw
        // NumberFormatException.
        byte result[] = new byte[buf.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = (byte)Integer.parseInt(buf.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static int[] hexStringToIntArray(String line)
    {
        StringBuffer buf = new StringBuffer(line.length());
        for (int i = 0; i < line.length(); i++)
        {
            if (!Character.isWhitespace(line.charAt(i)))
            {
                buf.append(line.charAt(i));
            }
        }

        // Same parsing as hexStringToByteArray, but values stay in 0..255 instead of being
        // narrowed to signed bytes.
        int result[] = new int[buf.length() / 2];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = Integer.parseInt(buf.substring(i * 2, i * 2 + 2), 16);
        }
        return result;
    }

    public static String byteArrayToHexString(byte[] data, int start, int length)
    {
        StringBuffer buf = new StringBuffer(data.length * 3);
        for (int i = 0; i < length; i++)
        {
            if (buf.length() > 0)
            {
                buf.append(' ');
            }
            // toHexString sign-extends negative bytes, so -1 gives "ffffffff"; the prefixed 0 pads
            // single digits, e.g. 5 to "05", and only the last two characters are kept.
            String hexNumber = "0" + Integer.toHexString(data[i + start]);
            buf.append(hexNumber, hexNumber.length() - 2, hexNumber.length());
        }
        return buf.toString().toUpperCase();
    }

    public static String byteArrayToHexString(byte[] data)
    {
        return byteArrayToHexString(data, 0, data.length);
    }

    public static String intArrayToHexString(int[] data)
    {
        StringBuffer buf = new StringBuffer(data.length * 3);
        for (int i = 0; i < data.length; i++)
        {
            if (buf.length() > 0)
            {
                buf.append(' ');
            }
            // Keeps only the last two hex digits, so sign-extended frame values such as -56 print
            // as C8.
            String hexNumber = "0" + Integer.toHexString(data[i]);
            buf.append(hexNumber, hexNumber.length() - 2, hexNumber.length());
        }
        return buf.toString().toUpperCase();
    }

}
