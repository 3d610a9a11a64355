/*
 * Builds, parses and inspects service PDU frames held as an int array: byte 0 carries the service
 * code in its high nibble and either the frame length or the marker 1 in its low nibble, an
 * optional length byte follows, then a one- or two-byte index, an optional subindex, the data and
 * a trailing XOR checksum. The int-based constructors lay out the header through init and
 * calcFrameLength, copy the data after it, and only then write the checksum. The hex constructor
 * checks the stored length, while the byte constructor copies as is, so isValid is the common
 * check. The getters recompute every field offset from the header and service on each call.
 */
package de.galrivio.iolink.communication.silink;

public final class ServicePDU
{
    public static final int NONE = 0x00;
    public static final int WRITE_INDEX = 0x01;
    public static final int WRITE_SUBINDEX = 0x02;
    public static final int WRITE_SUBINDEX16 = 0x03;
    public static final int WRITE_FAILED = 0x04;
    public static final int WRITE_OK = 0x05;
    public static final int READ_INDEX = 0x09;
    public static final int READ_SUBINDEX = 0x0A;
    public static final int READ_SUBINDEX16 = 0x0B;
    public static final int READ_FAILED = 0x0C;
    public static final int READ_OK = 0x0D;

    /**
     * Each element holds one frame byte; values copied from a byte array keep their sign (0xFF
     * becomes -1), so readers mask with 0xFF or add 256.
     */
    private int[] m_frame;

    public ServicePDU(byte[] bytes)
    {
        m_frame = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            m_frame[i] = bytes[i];
        }
    }

    public ServicePDU(String hexString) throws Exception
    {
        // Each frame byte needs two hex digits, so an empty or odd-length string is refused before
        // parsing.
        if (hexString.length() == 0 || hexString.length() % 2 != 0)
        {
            throw new Exception("Invalid SPDU <" + hexString + ">");
        }
        m_frame = SiLinkUtil.hexStringToIntArray(hexString);
        // A string of only whitespace, such as two spaces, passes the check above but parses to an
        // empty array.
        if (m_frame.length == 0)
        {
            throw new Exception("Invalid SPDU <" + hexString + ">");
        }
        // A low nibble of 1 means the frame length is stored in the second byte
        if ((m_frame[0] & 0x0F) == 1)
        {
            if (m_frame[1] != m_frame.length)
            {
                throw new Exception("Invalid SPDU <" + hexString + ">");
            }
        }
        else if ((m_frame[0] & 0x0F) != m_frame.length)
        {
            throw new Exception("Invalid SPDU <" + hexString + ">");
        }
    }

    public ServicePDU(int service, int index, int subIndex)
    {
        this(service, index, subIndex, null);
    }

    /**
     * Data given as a byte array or String (encoded with the platform default charset) is copied
     * right after the header; any other type, including null, yields a frame with no data. The
     * checksum is written last, so it covers the copied data.
     */
    public ServicePDU(int service, int index, int subIndex, Object data)
    {
        int start;
        if (data instanceof byte[])
        {
            byte[] tempData = (byte[])data;
            start = init(service, index, subIndex, tempData.length);
            for (int i = 0; i < tempData.length; i++)
            {
                m_frame[i + start] = tempData[i];
            }
        }
        else if (data instanceof String)
        {
            byte[] tempData = ((String)data).getBytes();
            start = init(service, index, subIndex, tempData.length);
            for (int i = 0; i < tempData.length; i++)
            {
                m_frame[i + start] = tempData[i];
            }
        }
        else
        {
            init(service, index, subIndex, 0);
        }
        createChkPDU();
    }

    public String toString()
    {
        // Only a frame whose length and checksum match is decoded by service; anything else is
        // dumped as hex.
        if (isValid())
        {
            switch (getService())
            {
                case NONE:
                    return "Service: UNKNOWN";

                case WRITE_INDEX:
                    return "Service: WRITE_INDEX, Index: " + getIndex() + "\r\nData: " + SiLinkUtil.byteArrayToHexString(getDataBytes());

                case WRITE_SUBINDEX:
                    return "Service: WRITE_SUBINDEX, Index: " + getIndex() + ", SubIndex: " + getSubIndex() + "\r\nData: " + SiLinkUtil.byteArrayToHexString(getDataBytes());

                case WRITE_SUBINDEX16:
                    return "Service: WRITE_SUBINDEX16, Index: " + getIndex() + ", SubIndex: " + getSubIndex() + "\r\nData: " + SiLinkUtil.byteArrayToHexString(getDataBytes());

                case WRITE_FAILED:
                    return "Service: WRITE_FAILED";

                case WRITE_OK:
                    return "Service: WRITE_OK";

                case READ_INDEX:
                    return "Service: READ_INDEX, Index: " + getIndex();

                case READ_SUBINDEX:
                    return "Service: READ_SUBINDEX, Index: " + getIndex() + ", SubIndex: " + getSubIndex();

                case READ_SUBINDEX16:
                    return "Service: READ_SUBINDEX16, Index: " + getIndex() + ", SubIndex: " + getSubIndex();

                case READ_FAILED:
                    return "Service: READ_FAILED";

                case READ_OK:
                    return "Service: READ_OK\r\nData: " + SiLinkUtil.byteArrayToHexString(getDataBytes());

                default:
                    return "Service: UNKNOWN";
            }
        }
        else
        {
            return "Invalid Service PDU: " + SiLinkUtil.intArrayToHexString(m_frame);
        }
    }

    // Builds the frame header and returns the position where the data starts
    private int init(int service, int index, int subIndex, int length)
    {
        int len;

        // length now counts header, optional length byte, index, subindex, data and checksum; e.g.
        // WRITE_SUBINDEX with 3 data bytes gives 7, and with 12 data bytes gives 17.
        length = calcFrameLength(service, length);
        m_frame = new int[length];
        len = 1;
        // calcFrameLength already added the length byte, so any result over 15 is one that needs
        // it; len becomes the next write position.
        if (length > 15)
        {
            len++;
        }

        if (len == 2)
        {
            // Low nibble 1 marks the long form; e.g. a 17-byte WRITE_SUBINDEX frame starts 0x21,
            // 17.
            m_frame[0] = (service << 4) | 1;
            m_frame[1] = m_frame.length;
        }
        else
        {
            // Short form, e.g. 0x27 for a 7-byte WRITE_SUBINDEX frame.
            m_frame[0] = (service << 4) | m_frame.length;
        }
        switch (service)
        {
            case WRITE_INDEX:
            case READ_INDEX:
                {
                    m_frame[len++] = index & 0xFF;
                }
                break;

            case WRITE_SUBINDEX:
            case READ_SUBINDEX:
                {
                    m_frame[len++] = index & 0xFF;
                    m_frame[len++] = subIndex;
                }
                break;

            case WRITE_SUBINDEX16:
            case READ_SUBINDEX16:
                {
                    // The 16-bit index is stored high byte first.
                    m_frame[len++] = (index >> 8) & 0xFF;
                    m_frame[len++] = index & 0xFF;
                    m_frame[len++] = subIndex;
                }
                break;
        }
        // For the 17-byte example this returns 4 (header, length, index, subindex), where the data
        // copy begins.
        return len;
    }

    private void createChkPDU()
    {
        // The checksum occupies the last slot, so it must be written after all other bytes are in
        // place.
        m_frame[m_frame.length - 1] = calcChkPDU();
    }

    // XOR over all bytes except the trailing checksum
    private byte calcChkPDU()
    {
        byte result = 0;
        for (int i = 0; i < m_frame.length - 1; i++)
        {
            // Compound assignment narrows each XOR to a byte, so the result may be negative;
            // isValid compares masked values.
            result ^= m_frame[i];
        }
        return result;
    }

    private int getLengthLength()
    {
        // Returns 1 for the long form, which shifts the index from byte 1 to byte 2 and every
        // later field by one.
        if ((m_frame[0] & 0x0F) == 1)
        {
            return 1;
        }
        return 0;
    }

    private int getIndexStart()
    {
        return 1 + getLengthLength();
    }

    private int getIndexLength()
    {
        switch (getService())
        {
            case WRITE_INDEX:
            case READ_INDEX:
            case WRITE_SUBINDEX:
            case READ_SUBINDEX:
                return 1;

            case WRITE_SUBINDEX16:
            case READ_SUBINDEX16:
                return 2;

            default:
                return 0;
        }
    }

    private int getSubIndexStart()
    {
        return getIndexStart() + getIndexLength();
    }

    private int getSubIndexLength()
    {
        switch (getService())
        {
            case WRITE_SUBINDEX:
            case READ_SUBINDEX:
            case WRITE_SUBINDEX16:
            case READ_SUBINDEX16:
                return 1;

            default:
                return 0;
        }
    }

    private int getDataStart()
    {
        return getSubIndexStart() + getSubIndexLength();
    }

    private int getDataLength()
    {
        // Subtracts 2 for header and checksum; e.g. 17 - 1 - 1 - 1 - 2 = 12 data bytes for the
        // long WRITE_SUBINDEX frame.
        return getFrameLength() - getLengthLength() - getIndexLength() - getSubIndexLength() - 2;
    }

    public String getFrameString()
    {
        return SiLinkUtil.intArrayToHexString(m_frame);
    }

    public int getService()
    {
        // Masking after the shift drops the sign bits of a header copied from a negative byte.
        return (m_frame[0] >> 4) & 0x0F;
    }

    public int getFrameLength()
    {
        if (getLengthLength() == 1)
        {
            int frameLength = m_frame[1];
            // A length byte copied from a negative byte, e.g. -56, is restored to 200.
            if (frameLength < 0)
            {
                frameLength += 256;
            }
            return frameLength;
        }
        return m_frame[0] & 0x0F;
    }

    public int getIndex()
    {
        int index = getIndexStart();
        if (getIndexLength() == 2)
        {
            // Two-byte indexes are read high byte first, matching init.
            return ((m_frame[index] & 0xFF) << 8) | (m_frame[index + 1] & 0xFF);
        }
        return m_frame[index] & 0xFF;
    }

    public int getSubIndex()
    {
        int index = getSubIndexStart();
        return m_frame[index] & 0xFF;
    }

    public boolean isValid()
    {
        // The stored length must equal the array size; e.g. header 0x25 on a 6-element array fails
        // here before the checksum is looked at.
        if (m_frame.length != getFrameLength())
        {
            return false;
        }
        int chkPDU = m_frame[m_frame.length - 1];
        // Both sides are masked because either value may be sign-extended.
        return (chkPDU & 0xFF) == (calcChkPDU() & 0xFF);
    }

    public String getDataString()
    {
        // Decodes with the platform default charset, the same one the String constructor uses to
        // encode.
        return new String(getDataBytes());
    }

    public byte[] getDataBytes()
    {
        byte[] data = new byte[getDataLength()];
        for (int i = 0; i < getDataLength(); i++)
        {
            data[i] = (byte)m_frame[getDataStart() + i];
        }
        return data;
    }

    public byte[] getFrameBytes()
    {
        // Uses the stored frame length, which matches the array size whenever isValid holds.
        byte[] data = new byte[getFrameLength()];
        for (int i = 0; i < getFrameLength(); i++)
        {
            data[i] = (byte)m_frame[i];
        }
        return data;
    }

    /**
     * Sizes a frame from its parts: 3 covers header, one index byte and checksum, 4 adds a
     * subindex, 5 adds a second index byte, and 2 is header and checksum alone.
     */
    private int calcFrameLength(int service, int dataLen)
    {
        int result;

        switch (service)
        {
            case WRITE_INDEX:
            case READ_INDEX:
                result = 3 + dataLen;
                break;

            case READ_SUBINDEX:
            case WRITE_SUBINDEX:
                result = 4 + dataLen;
                break;

            case READ_SUBINDEX16:
            case WRITE_SUBINDEX16:
                result = 5 + dataLen;
                break;

            default:
                result = 2 + dataLen;
                break;
        }

        // Frames longer than 15 bytes need an extra length byte
        if (result > 15)
        {
            result++;
        }

        return result;
    }

}
