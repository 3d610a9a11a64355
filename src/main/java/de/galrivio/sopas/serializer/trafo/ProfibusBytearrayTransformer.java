package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;

/**
 * For primitive data types this is a trivial implementation of the toBasicType and fromBasicType operation.<br>
 * For xbyte data types this comes down to a bit manipulation that is tricky to get done correctly in just one line. This
 * class contains the helper functions to do this job.<br>
 * String processing is done using the character set passed by the caller.
 */
final class ProfibusBytearrayTransformer implements ILegacyTransformer2 {

    /** marks a clear operation for an integer sized xbyte value */
    private static final int TYPE_IS_INTEGER = 1;

    /** @see #TYPE_IS_INTEGER */
    private static final int TYPE_IS_LONG = 2;

    /** stores the bytearray for the last xbyte transformation */
    private byte[] m_localXByteArray;

    /** keeps track of how many bytes were read at toBasicType or toXByteType or toStringType */
    private int m_countBytesUsed;

    public ProfibusBytearrayTransformer() {
        super();
        m_countBytesUsed = 0;
    }

    /**
     * Transform from a ProfibusByteArray to a Java object
     * 
     * @param buffer
     * @param offset
     * @param dataType
     * @return instance of java type indicated by dataType
     * @throws ArrayIndexOutOfBoundsException
     */
    @Override
    public synchronized Object toBasicType(ByteBuffer buffer, int offset, int dataType) throws ArrayIndexOutOfBoundsException {
        int size = buffer.getSize() - offset;
        byte[] data = new byte[size];
        buffer.copyInto(data, offset, 0, size);
        return toBasicType(data, dataType, 0);
    }

    /**
     * Transform from a Java object to a Profibus bytearray
     * 
     * @param buffer
     *            the buffer to store the data in
     * @param valueToSerialize
     * @param dataType
     */
    @Override
    public synchronized void fromBasicType(ByteBuffer buffer, Object valueToSerialize, int dataType) {
        buffer.append(fromBasicType(valueToSerialize, dataType));

    }

    /**
     * Transform from a Profibus bytearray to a xbyte type java object
     * 
     * @param buffer
     * @param xbyteTypes
     * @param bitSizeOfXByteValue
     * @return the xbyteobjects
     */
    @Override
    public synchronized Object[] toXByteType(ByteBuffer buffer, int offset, int[] xbyteTypes, int[] bitSizeOfXByteValue) {
        int size = buffer.getSize() - offset;
        byte[] data = new byte[size];
        buffer.copyInto(data, offset, 0, size);
        return toXByteType(data, xbyteTypes, 0, bitSizeOfXByteValue);
    }

    /**
     * Transform from a Profibus xbyte type java object to a byte array
     * 
     * @param buffer
     *            the buffer to store the data in
     * @param xbyteObjects
     * @param xbyteTypes
     * @param bitSizeOfXByteValue
     */
    @Override
    public synchronized void fromXByteType(ByteBuffer buffer, Object[] xbyteObjects, int[] xbyteTypes, int[] bitSizeOfXByteValue) {
        buffer.append(fromXByteType(xbyteObjects, xbyteTypes, bitSizeOfXByteValue));
    }

    /**
     * Transform from a Profibus bytearray to a java String
     * 
     * @param buffer
     *            the buffer to read from
     * @param offset
     *            the offset in the buffer
     * @param length
     *            the maximum length of the string in the bytearray
     * @param hasTermination
     *            indicates if the string miht be terminated by 0x00
     * @param charset
     *            the string charset
     * @return object
     */
    @Override
    public synchronized String toStringType(ByteBuffer buffer, int offset, int length, boolean hasTermination, Charset charset) {
        byte[] data = new byte[length];

        buffer.copyInto(data, offset, 0, length);

        return toStringType(data, 0, length, charset);
    }

    /**
     * Transform from a Java String to a Profibus bytearray
     * 
     * @param buffer
     *            the buffer to store the data in
     * @param valueToSerialize
     * @param hasTermination
     * @param charset
     */
    @Override
    public synchronized void fromStringType(ByteBuffer buffer, String valueToSerialize, boolean hasTermination, Charset charset) {
        buffer.append(fromStringType(valueToSerialize, charset));
    }

    /**
     * a transform core method -- from bytearray to primitive data type
     * 
     * @param rawData
     *            the bytearray to be transformed
     * @param dataType
     *            the dataType contained in rawData
     * @param offset
     *            the offset from which to read in rawData
     * @return object
     * @throws ArrayIndexOutOfBoundsException
     *             if there are not enough bytes in the bytearray to read the requested data type starting at index offset
     */
    private Object toBasicType(byte[] rawData, int dataType, int offset) throws ArrayIndexOutOfBoundsException {
        int iValue = 0;
        int iByte = 0;
        byte bValue = 0;
        long lValue = 0;
        Object obj = null;

        if (null == rawData)
            throw new NullPointerException();

        switch (dataType) {
            case TypeCode.VOID:
            case TypeCode.ULINT:
                m_countBytesUsed = 0;
                break;

            case TypeCode.BOOL:
                // boolean: 0x00 is false, 0xFF is true, anything else yields null
                if (rawData == null || rawData.length < 1 || offset < 0 || offset > rawData.length - 1)
                    throw new ArrayIndexOutOfBoundsException();

                bValue = rawData[offset];
                if (bValue == 0)
                    obj = new Boolean(false);
                else if (bValue == -1)
                    obj = new Boolean(true);
                m_countBytesUsed = 1;
                break;

            case TypeCode.SINT:
                if (rawData == null || rawData.length < 1 || offset < 0 || offset > rawData.length - 1)
                    throw new ArrayIndexOutOfBoundsException();

                bValue = rawData[offset];
                obj = new Byte(bValue);
                m_countBytesUsed = 1;
                break;

            case TypeCode.INT:
                // signed 16 bit value
                if (rawData == null || rawData.length < 2 || offset < 0 || offset > rawData.length - 2)
                    throw new ArrayIndexOutOfBoundsException();

                iValue = 0;
                for (int iIndex = offset; iIndex < offset + 2; iIndex++) {
                    iValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    iValue += iByte;
                }

                obj = new Short((short) iValue);
                m_countBytesUsed = 2;
                break;

            case TypeCode.DINT:
                // signed 32 bit value
                if (rawData == null || rawData.length < 4 || offset < 0 || offset > rawData.length - 4)
                    throw new ArrayIndexOutOfBoundsException();

                iValue = 0;
                for (int iIndex = offset; iIndex < offset + 4; iIndex++) {
                    iValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    iValue += iByte;
                }
                obj = new Integer(iValue);
                m_countBytesUsed = 4;
                break;

            case TypeCode.LINT:
                // signed 64 bit value
                if (rawData == null || rawData.length < 8 || offset < 0 || offset > rawData.length - 8)
                    throw new ArrayIndexOutOfBoundsException();

                lValue = 0;
                for (int iIndex = offset; iIndex < offset + 8; iIndex++) {
                    lValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    lValue += iByte;
                }

                obj = new Long(lValue);
                m_countBytesUsed = 8;
                break;

            case TypeCode.USINT:
            case TypeCode.ENUM8:
                // unsigned 8 bit value
                if (rawData == null || rawData.length < 1 || offset < 0 || offset > rawData.length - 1)
                    throw new ArrayIndexOutOfBoundsException();

                iValue = (short) rawData[offset];
                if (iValue < 0) {
                    iValue += 256;
                    iValue = (short) iValue;
                }
                obj = new Short((short) iValue);
                m_countBytesUsed = 1;
                break;

            case TypeCode.UINT:
            case TypeCode.ENUM16:
                // unsigned 16 bit value
                if (rawData == null || rawData.length < 2 || offset < 0 || offset > rawData.length - 2)
                    throw new ArrayIndexOutOfBoundsException();

                iValue = 0;
                for (int iIndex = offset; iIndex < offset + 2; iIndex++) {
                    iValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    iValue += iByte;
                }
                obj = new Integer(iValue); // If the unsigned integer is bigger than maxSignedInt, the highest bit will set the sign, so we have to adjust the sign.
                if (iValue < 0) {
                    iValue += 1 << 16;
                    obj = new Integer(iValue);
                }
                m_countBytesUsed = 2;
                break;

            case TypeCode.UDINT:
                // unsigned 32 bit value
                if (rawData == null || rawData.length < 4 || offset < 0 || offset > rawData.length - 4)
                    throw new ArrayIndexOutOfBoundsException();

                lValue = 0;
                for (int iIndex = offset; iIndex < offset + 4; iIndex++) {
                    lValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    lValue += iByte;
                }

                // Safety check:
                if (lValue < 0) {
                    lValue += 1l << 24;
                }

                obj = new Long(lValue);
                m_countBytesUsed = 4;
                break;

            case TypeCode.REAL:
                if (rawData == null || rawData.length < 4 || offset < 0 || offset > rawData.length - 4)
                    throw new ArrayIndexOutOfBoundsException();

                lValue = 0;
                for (int iIndex = offset; iIndex < offset + 4; iIndex++) {
                    lValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    lValue += iByte;
                }

                Float f = Float.intBitsToFloat((int) lValue);

                obj = new Float(f.floatValue());
                m_countBytesUsed = 4;
                break;

            case TypeCode.LREAL:
                if (rawData == null || rawData.length < 8 || offset < 0 || offset > rawData.length - 8)
                    throw new ArrayIndexOutOfBoundsException();

                lValue = 0;
                for (int iIndex = offset; iIndex < offset + 8; iIndex++) {
                    lValue <<= 8;
                    iByte = rawData[iIndex];
                    if (iByte < 0) {
                        iByte += 256;
                    }
                    lValue += iByte;
                }

                Double dbl = Double.longBitsToDouble(lValue);

                obj = new Double(dbl.doubleValue());
                m_countBytesUsed = 8;
                break;

            case TypeCode.BYTE:
                if (rawData == null || rawData.length < 1 || offset < 0 || offset > rawData.length - 1)
                    throw new ArrayIndexOutOfBoundsException();

                byte[] baByteArrayReturn = new byte[1];
                baByteArrayReturn[0] = rawData[offset];

                obj = new byte[] { baByteArrayReturn[0] };
                m_countBytesUsed = 1;
                break;

            case TypeCode.WORD:
                if (rawData == null || rawData.length < 2 || offset < 0 || offset > rawData.length - 2)
                    throw new ArrayIndexOutOfBoundsException();

                baByteArrayReturn = new byte[2];
                baByteArrayReturn[0] = rawData[offset];
                baByteArrayReturn[1] = rawData[offset + 1];

                obj = new byte[] { baByteArrayReturn[0], baByteArrayReturn[1] };
                m_countBytesUsed = 2;
                break;

            case TypeCode.DWORD:
                if (rawData == null || rawData.length < 4 || offset < 0 || offset > rawData.length - 4)
                    throw new ArrayIndexOutOfBoundsException();

                baByteArrayReturn = new byte[4];
                baByteArrayReturn[0] = rawData[offset];
                baByteArrayReturn[1] = rawData[offset + 1];
                baByteArrayReturn[2] = rawData[offset + 2];
                baByteArrayReturn[3] = rawData[offset + 3];

                obj = new byte[] { baByteArrayReturn[0], baByteArrayReturn[1], baByteArrayReturn[2], baByteArrayReturn[3] };
                m_countBytesUsed = 4;
                break;

            case TypeCode.LWORD:
                if (rawData == null || rawData.length < 8 || offset < 0 || offset > rawData.length - 8)
                    throw new ArrayIndexOutOfBoundsException();

                baByteArrayReturn = new byte[8];
                baByteArrayReturn[0] = rawData[offset];
                baByteArrayReturn[1] = rawData[offset + 1];
                baByteArrayReturn[2] = rawData[offset + 2];
                baByteArrayReturn[3] = rawData[offset + 3];
                baByteArrayReturn[4] = rawData[offset + 4];
                baByteArrayReturn[5] = rawData[offset + 5];
                baByteArrayReturn[6] = rawData[offset + 6];
                baByteArrayReturn[7] = rawData[offset + 7];

                obj = baByteArrayReturn;
                m_countBytesUsed = 8;
                break;

            default:
                m_countBytesUsed = 0;
                throw new IllegalArgumentException(); // Undefined DATA TYPE
        }

        return obj;

    }

    /**
     * @return how many bytes were used in rawData for the last toBasicType or StringType or XByteType operation
     */
    @Override
    public synchronized int getBytesUsed() {
        return m_countBytesUsed;
    }

    /**
     * a transform core method -- from primitive data type to bytearray
     * 
     * @param dataToSerialize
     *            the object to serialize
     * @param dataType
     *            the object's datatype to allow for typesafe conversion
     * @return The object as a bytearray
     */
    private byte[] fromBasicType(Object dataToSerialize, int dataType) {

        byte[] dataAsByteArray;
        int iValue = 0;

        if (null == dataToSerialize)
            throw new NullPointerException();

        switch (dataType) {
            case TypeCode.VOID:
            case TypeCode.ULINT:
                dataAsByteArray = null;
                break;

            case TypeCode.BOOL:
                boolean b = ((Boolean) dataToSerialize).booleanValue();
                dataAsByteArray = new byte[1];
                if (b)
                    dataAsByteArray[0] = -1;
                else
                    dataAsByteArray[0] = 0;
                break;

            case TypeCode.SINT:
                dataAsByteArray = new byte[1];
                dataAsByteArray[0] = ((Byte) dataToSerialize).byteValue();
                break;

            case TypeCode.INT:
                iValue = ((Short) dataToSerialize).shortValue();
                dataAsByteArray = new byte[2];
                dataAsByteArray[0] = (byte) (iValue >> 8);
                dataAsByteArray[1] = (byte) (iValue & 0xFF);
                break;

            case TypeCode.DINT:
                int iValue2 = ((Integer) dataToSerialize).intValue();
                dataAsByteArray = new byte[] { (byte) (iValue2 >> 24), (byte) (iValue2 >> 16), (byte) (iValue2 >> 8), (byte) iValue2 };
                break;

            case TypeCode.LINT:
                long lValue2 = ((Long) dataToSerialize).longValue();
                dataAsByteArray = new byte[] { (byte) (lValue2 >> 56), (byte) (lValue2 >> 48), (byte) (lValue2 >> 40), (byte) (lValue2 >> 32),
                        (byte) (lValue2 >> 24), (byte) (lValue2 >> 16), (byte) (lValue2 >> 8), (byte) lValue2 };
                break;

            case TypeCode.USINT:
            case TypeCode.ENUM8:
                iValue = ((Short) dataToSerialize).shortValue();
                iValue = iValue & 0xFF;
                dataAsByteArray = new byte[] { (byte) iValue };
                break;

            case TypeCode.UINT:
            case TypeCode.ENUM16:
                iValue = ((Integer) dataToSerialize).intValue();
                dataAsByteArray = new byte[2];
                dataAsByteArray[0] = (byte) (iValue >> 8);
                dataAsByteArray[1] = (byte) (iValue & 0xFF);
                break;

            case TypeCode.UDINT:
                long lValue3 = ((Long) dataToSerialize).longValue();
                dataAsByteArray = new byte[] { (byte) (lValue3 >> 24), (byte) (lValue3 >> 16), (byte) (lValue3 >> 8), (byte) lValue3 };
                break;

            case TypeCode.REAL:
                java.lang.Float flt = (java.lang.Float) dataToSerialize;

                iValue2 = java.lang.Float.floatToIntBits(flt.floatValue());

                dataAsByteArray = new byte[] { (byte) (iValue2 >> 24), (byte) (iValue2 >> 16), (byte) (iValue2 >> 8), (byte) iValue2 };
                break;

            case TypeCode.LREAL:
                java.lang.Double dbl = (java.lang.Double) dataToSerialize;

                lValue2 = java.lang.Double.doubleToLongBits(dbl.doubleValue());

                dataAsByteArray = new byte[] { (byte) (lValue2 >> 56), (byte) (lValue2 >> 48), (byte) (lValue2 >> 40), (byte) (lValue2 >> 32),
                        (byte) (lValue2 >> 24), (byte) (lValue2 >> 16), (byte) (lValue2 >> 8), (byte) lValue2 };
                break;

            case TypeCode.BYTE:
                byte[] baTmpToReturn = (byte[]) dataToSerialize;

                if (baTmpToReturn != null && baTmpToReturn.length >= 1)
                    dataAsByteArray = baTmpToReturn;
                else
                    throw new ClassCastException();
                break;

            case TypeCode.WORD:
                baTmpToReturn = (byte[]) dataToSerialize;

                if (baTmpToReturn != null && baTmpToReturn.length >= 2)
                    dataAsByteArray = baTmpToReturn;
                else
                    throw new ClassCastException();
                break;

            case TypeCode.DWORD:
                baTmpToReturn = (byte[]) dataToSerialize;

                if (baTmpToReturn != null && baTmpToReturn.length >= 4)
                    dataAsByteArray = baTmpToReturn;
                else
                    throw new ClassCastException();
                break;

            case TypeCode.LWORD:
                baTmpToReturn = (byte[]) dataToSerialize;

                if (baTmpToReturn != null && baTmpToReturn.length >= 8)
                    dataAsByteArray = baTmpToReturn;
                else
                    throw new ClassCastException();
                break;

            default:
                throw new IllegalArgumentException(); // Undefined DATA TYPE
        }

        return dataAsByteArray;

    }

    /**
     * a transform core method -- from bytearray to xbyte typed java object(s)
     * 
     * @param xbyteObject
     *            the object to serialize
     * @param xbyteDataType
     *            the object's datatype to allow for typesafe conversion
     * @param bitSize
     *            the size the object occupies
     * @return The objects as a bytearray
     */
    private byte[] fromXByteType(Object[] xbyteObject, int[] xbyteDataType, int[] bitSize) {
        if (null == xbyteObject || null == xbyteDataType || null == bitSize)
            throw new NullPointerException();

        int iOverallNeededByteSize = 0; // the overall byte size needed --> that is the overall bit count / 8
        int iOverallNeededBitSize = 0; // ALL BIT-SIZES ADDED UP "TOGETHER"

        if (xbyteDataType.length != bitSize.length || xbyteDataType.length != xbyteObject.length || xbyteObject.length != bitSize.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        //first, determine how much space is needed, in TERMS OF BITS
        for (int i = 0; i < bitSize.length; i++) {
            iOverallNeededBitSize += bitSize[i];
        }

        if (iOverallNeededBitSize == 0) {
            return null;
        }

        // and also in terms of BYTES --- round up!
        iOverallNeededByteSize = (iOverallNeededBitSize + 7) / 8;

        // now init the xbytearraybuffer with size INIT WITH ONLY 0xFF ---- reason: we cannot ever input a variable of the xbytearray more than once --- we can only "re-write"  a variable using 0xFF to kill the old definition
        unprepareXByte();
        prepareXByteForWriting(iOverallNeededByteSize);

        int iStartBit = 0; // initially, we're now on bit 0 -- and we write until we have full byte size 
        for (int i = 0; i < xbyteObject.length; i++) {
            writeToXByte(xbyteObject[i], xbyteDataType[i], iStartBit, bitSize[i]);
            iStartBit += bitSize[i];
        }

        return getXByteData();
    }

    /**
     * a transform core method -- from primitive data type to bytearray
     * 
     * @param rawData
     *            the object to serialize
     * @param dataTypes
     *            the object's datatypes to allow for typesafe conversion
     * @param offset
     *            the offset from which to read in rawData
     * @param bitSizes
     *            the sizes the object occupy
     * @return The objects as the java object array
     * @throws ArrayIndexOutOfBoundsException
     *             if there are not enough bytes in the bytearray to read the requested data types
     */
    private Object[] toXByteType(byte[] rawData, int[] dataTypes, int offset, int[] bitSizes) throws ArrayIndexOutOfBoundsException {
        if (null == rawData || null == dataTypes || null == bitSizes)
            throw new NullPointerException();

        Object[] obj = null;
        byte[] data;
        int iOverallNeededByteSize = 0; // the overall byte size needed --> that is the overall bit count / 8
        int iOverallNeededBitSize = 0; // ALL BIT-SIZES ADDED UP "TOGETHER"

        if (offset < 0 || offset >= rawData.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        if (dataTypes.length != bitSizes.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        //first, determine how much space is needed, in TERMS OF BITS
        for (int i = 0; i < bitSizes.length; i++) {
            iOverallNeededBitSize += (bitSizes[i]);
        }
        if (iOverallNeededBitSize == 0) {
            return null;
        }

        // and also in terms of BYTES --- round up!
        iOverallNeededByteSize = (iOverallNeededBitSize + 7) / 8;

        //now check that there are this number of bytes available
        if (offset + iOverallNeededByteSize > rawData.length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        // now make an array of size iOverallNeededByteSize starting at offset        
        data = new byte[iOverallNeededByteSize];
        for (int i = 0; i < data.length; i++) {
            data[i] = rawData[offset + i];
        }

        // now fill the xbytearraybuffer with incoming data (size computed through bitsize
        unprepareXByte();
        prepareXByteForReading(data);

        // and now read out according to bitsize, converting to the given datatype
        obj = new Object[dataTypes.length];

        int iStartBit = 0; // initially, we're now on bit 0 -- and we read until we have full byte size as bitsize
        for (int i = 0; i < dataTypes.length; i++) {
            obj[i] = readFromXByte(dataTypes[i], iStartBit, bitSizes[i]);
            iStartBit += bitSizes[i];
        }

        m_countBytesUsed = iOverallNeededByteSize;

        return obj;
    }

    /**
     * store the data to read from
     * 
     * @param xbyteData
     */
    private void prepareXByteForReading(byte[] xbyteData) {
        // init the xbytearraybuffer
        if (xbyteData == null) {
            m_localXByteArray = null;
        } else {
            m_localXByteArray = new byte[xbyteData.length];
            for (int i = 0; i < xbyteData.length; i++) {
                m_localXByteArray[i] = xbyteData[i];
            }
        }
    }

    /**
     * allocate space for the data to write
     * 
     * @param iBytesNeeded
     */
    private void prepareXByteForWriting(int iBytesNeeded) {
        // init the xbytearraybuffer
        m_localXByteArray = new byte[iBytesNeeded];
        for (int i = 0; i < iBytesNeeded; i++) {
            m_localXByteArray[i] = -1;
        }
    }

    /**
     * return the resulting bytearray
     */
    private byte[] getXByteData() {
        return m_localXByteArray;
    }

    /**
     * free the data
     */
    private void unprepareXByte() {
        // remove the local xbyte
        m_localXByteArray = null;
    }

    /**
     * Helper function which transforms one single byte into its Ascii Hex corresponding value e.g. 0x41 (raw) => 4 1 (ascii hex)
     * 
     * @param byteToTransform
     * @return correct hex representation inside a string
     */
    private String transformByteToHexString(byte byteToTransform) {
        char[] bytNibble_ascii = new char[2];
        int bytNibble = 0;

        // Nibble 1

        bytNibble = (byte) (byteToTransform >>> 4); // shift the 0x4 in e.g. 0x41
        bytNibble &= 0x0f;

        if (bytNibble < 10) {
            bytNibble_ascii[0] = (char) ('0' + bytNibble);
        }
        else {
            bytNibble_ascii[0] = (char) ('A' + (bytNibble - 10));
        }

        // Nibble 2

        bytNibble = byteToTransform; // and now the 0x1 from e.g. 0x41
        bytNibble &= 0x0f;

        if (bytNibble < 10) {
            bytNibble_ascii[1] = (char) ('0' + bytNibble);
        }
        else {
            bytNibble_ascii[1] = (char) ('A' + (bytNibble - 10));
        }

        return new String(bytNibble_ascii);
    }

    /**
     * reads the given type from the buffer on the given place with the given amount of space at this place
     * 
     * @param dataType
     *            the datatype to read
     * @param iStartBit
     *            the start of the datatype in the buffer
     * @param iBitSize
     *            how much space is reserved for the datatype inside the buffer
     * @return The object that was read, or null for an unknown datatype
     * @throws ArrayIndexOutOfBoundsException
     *             if indices are out of bounds
     */
    private Object readFromXByte(int dataType, int iStartBit, int iBitSize) throws ArrayIndexOutOfBoundsException {
        if (null == m_localXByteArray)
            return null;

        if (iStartBit < 0 || iStartBit >= m_localXByteArray.length * 8 || iBitSize < 0 || iStartBit + iBitSize - 1 >= m_localXByteArray.length * 8) {
            throw new ArrayIndexOutOfBoundsException();
        }

        Object received = null;
        byte[] bytenibbles_reduced = getXObjectBytes(iStartBit, iBitSize);

        if (bytenibbles_reduced == null) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int iStartByte = (iStartBit / 8) * 8;
        long mask = createObjectMask(iBitSize);

        String val = "";
        int iValue = 0;
        long lValue = 0;
        switch (dataType) {
            case TypeCode.BOOL:
                if (iBitSize != 1)
                    throw new ArrayIndexOutOfBoundsException();

                // to enforce to get proper data at bit level, at first we adjust the bits at byte level
                byte temp = (byte) (bytenibbles_reduced[0] >>> iStartBit - iStartByte);
                bytenibbles_reduced[0] = temp;

                if ((bytenibbles_reduced[0] & 0x01) == 0x00) // WeFirst try with "bitEx == 1)" but then the values are ONLY compyared at the HIGHEST bit of the full byte...
                    received = new Boolean(false);
                else if ((bytenibbles_reduced[0] & 0x01) == 0x01) // We also do an "else" compare, to make sure we are not "playing around" like having 3 (uninitialized) return values 
                    received = new Boolean(true);

                break;

            case TypeCode.SINT:
            case TypeCode.INT:
            case TypeCode.DINT:
            case TypeCode.LINT:
                // Value => Hexvalue
                val = "";
                for (int i = bytenibbles_reduced.length - 1; i >= 0; --i) {
                    val += transformByteToHexString(bytenibbles_reduced[i]);
                }
                lValue = 0;
                try {
                    lValue = Long.parseLong(val, 16);
                }
                catch (NumberFormatException nfe) {
                    lValue = 0;
                }

                // to enforce to get proper data at bit level, at first we adjust the bits at byte level
                lValue >>>= iStartBit - iStartByte;
                lValue &= mask;
                final long sign = (lValue >>> (iBitSize - 1)) & 1; //shift down to lsb, then clear all other bits
                if (sign == 1) //== 1 => negative number
                {
                    lValue -= 1L << iBitSize; //signextend
                }
                received = new Long(lValue);

                break;

            case TypeCode.USINT:
            case TypeCode.UINT:
            case TypeCode.UDINT:
                // Value => Hexvalue
                val = "";
                for (int i = bytenibbles_reduced.length - 1; i >= 0; --i) {
                    val += transformByteToHexString(bytenibbles_reduced[i]);
                }
                lValue = 0;
                try {
                    lValue = Long.parseLong(val, 16);
                }
                catch (NumberFormatException nfe) {
                    lValue = 0;
                }

                // to enforce to get proper data at bit level, at first we adjust the bits at byte level
                lValue >>>= iStartBit - iStartByte;
                lValue &= mask;

                received = new Long(lValue);

                break;

            case TypeCode.ENUM8:
            case TypeCode.ENUM16:
                // Value => Hexvalue
                val = "";
                for (int i = bytenibbles_reduced.length - 1; i >= 0; --i) {
                    val += transformByteToHexString(bytenibbles_reduced[i]);
                }
                iValue = 0;
                try {
                    iValue = (int) Long.parseLong(val, 16);
                }
                catch (NumberFormatException nfe) {
                    iValue = 0;
                }

                // to enforce to get proper data at bit level, at first we adjust the bits at byte level
                iValue >>>= iStartBit - iStartByte;
                iValue &= mask;

                received = new Integer(iValue);

                break;

            default:
                break;
        }

        return received;

    }

    /**
     * Writes the given type to the buffer on the given place with the given amount of space at this place
     * 
     * @param objectToWrite
     * @param dataType
     *            the datatype to write
     * @param iStartBit
     *            the start of the datatype in the buffer
     * @param iBitSize
     *            how much space is reserved for the datatype inside the buffer
     * @throws ArrayIndexOutOfBoundsException
     *             if indices are out of bounds
     * 
     */
    private void writeToXByte(Object objectToWrite, int dataType, int iStartBit, int iBitSize) throws ArrayIndexOutOfBoundsException {
        if (null == objectToWrite)
            throw new NullPointerException();

        if (null == m_localXByteArray) {
            return;
        }

        if (iStartBit < 0 || iStartBit >= m_localXByteArray.length * 8 || iBitSize < 0 || iStartBit + iBitSize - 1 >= m_localXByteArray.length * 8) {
            throw new ArrayIndexOutOfBoundsException();
        }

        int iStartByte = iStartBit / 8;
        int iStartBitByte = iStartByte * 8;
        long mask = createObjectMask(iBitSize);

        int iValue = 0;
        long lValue = 0;
        switch (dataType) {
            case TypeCode.BOOL:
                if (iBitSize != 1)
                    throw new ArrayIndexOutOfBoundsException();

                iValue = ((Boolean) objectToWrite).booleanValue() ? 1 : 0;
                byte[] bytenibbles = new byte[1];

                bytenibbles[0] = (byte) 0xFE; // 0xFE = 1111 1110
                for (int i = iStartBitByte; i < iStartBit; i++) {
                    bytenibbles[0] <<= 1;
                    bytenibbles[0]++; // moves the single zero bit up to the position of iStartBit inside the byte
                }
                m_localXByteArray[iStartByte] &= bytenibbles[0];

                bytenibbles[0] = (byte) iValue;

                // to enforce to get proper data at bit level, at first we adjust the bits at byte level
                bytenibbles[0] <<= iStartBit - iStartBitByte; // shift in the byte-ignoring way --- i.e. = the value of iStartBit modulo 8
                m_localXByteArray[iStartByte] |= bytenibbles[0]; // and last, put the value bit on the appropiate place... 
                break;

            case TypeCode.SINT:
            case TypeCode.INT:
            case TypeCode.DINT:
            case TypeCode.LINT:
                lValue = ((Long) objectToWrite).longValue();
                lValue &= mask;
                clearValueInXByteArray(iStartBit, iBitSize, TYPE_IS_LONG);
                lValue <<= iStartBit - iStartBitByte;
                bytenibbles = new byte[] { (byte) lValue, (byte) (lValue >> 8), (byte) (lValue >> 16), (byte) (lValue >> 24),
                        (byte) (lValue >> 32), (byte) (lValue >> 40), (byte) (lValue >> 48), (byte) (lValue >> 56) };
                fillObjectBytesInXByteArray(bytenibbles, iStartBit, iBitSize);
                break;

            case TypeCode.USINT:
            case TypeCode.UINT:
            case TypeCode.UDINT:
                lValue = ((Long) objectToWrite).longValue();
                lValue &= mask;
                clearValueInXByteArray(iStartBit, iBitSize, TYPE_IS_LONG);
                lValue <<= iStartBit - iStartBitByte;
                bytenibbles = new byte[] { (byte) lValue, (byte) (lValue >> 8), (byte) (lValue >> 16), (byte) (lValue >> 24),
                        (byte) (lValue >> 32), (byte) (lValue >> 40), (byte) (lValue >> 48), (byte) (lValue >> 56) };
                fillObjectBytesInXByteArray(bytenibbles, iStartBit, iBitSize);
                break;

            case TypeCode.ENUM8:
            case TypeCode.ENUM16:
                iValue = ((Integer) objectToWrite).intValue();
                iValue &= mask;
                clearValueInXByteArray(iStartBit, iBitSize, TYPE_IS_INTEGER);
                iValue <<= iStartBit - iStartBitByte;
                bytenibbles = new byte[] { (byte) iValue, (byte) (iValue >> 8), (byte) (iValue >> 16), (byte) (iValue >> 24) };
                fillObjectBytesInXByteArray(bytenibbles, iStartBit, iBitSize);
                break;

            default:
                break;
        }

    }

    /**
     * Clears the portion of the xbytearraybuffer by the given starbit and size of the data
     * 
     * @param iStartBit
     *            the address of the bit in the buffer
     * @param iBitSize
     *            the size of the field to be cleared
     * @param iObjectType
     *            the size of the object, TYPE_IS_INTEGER or TYPE_IS_LONG
     */
    private void clearValueInXByteArray(int iStartBit, int iBitSize, int iObjectType) {
        byte[] bytenibbles_put = null;

        int iStartByte = iStartBit / 8;
        long mask = ~createObjectMask(iBitSize);

        for (int i = iStartByte * 8; i < iStartBit; i++) {
            mask = (mask << 1) + 1; // shift one into the mask from the right
        }

        // Value => Nibbles
        switch (iObjectType) {
            case TYPE_IS_INTEGER:
                bytenibbles_put = new byte[] { (byte) mask, (byte) (mask >> 8), (byte) (mask >> 16), (byte) (mask >> 24) };
                break;
            case TYPE_IS_LONG:
                bytenibbles_put = new byte[] { (byte) mask, (byte) (mask >> 8), (byte) (mask >> 16), (byte) (mask >> 24),
                        (byte) (mask >> 32), (byte) (mask >> 40), (byte) (mask >> 48), (byte) (mask >> 56) };
                break;
        }

        if (null == m_localXByteArray) {
            return;
        }

        int iEndByte = (iStartBit + iBitSize - 1) / 8;
        for (int i = iStartByte; i < iEndByte + 1; i++) {
            m_localXByteArray[i] &= bytenibbles_put[i - iStartByte];
        }
    }

    /**
     * Returns the part of the local bytearray representing the variable
     * 
     * @param iStartBit
     *            the address of the bit in the buffer
     * @param iBitSize
     *            the size of the field to be retrieved
     * @return data
     */
    private byte[] getXObjectBytes(int iStartBit, int iBitSize) {
        if (null == m_localXByteArray) {
            return null;
        }

        int iStartByte = iStartBit / 8;
        int iEndByte = (iStartBit + iBitSize - 1) / 8;
        int iByteSize = iEndByte - iStartByte + 1;

        // Feed the byte[] with the incoming data
        byte[] bytenibbles_reduced = new byte[iByteSize];
        for (int i = 0; i < bytenibbles_reduced.length; i++) {
            bytenibbles_reduced[i] = m_localXByteArray[i + iStartByte];
        }

        return bytenibbles_reduced;
    }

    /**
     * Writes the variable to the local bytearray
     * 
     * @param objectBytes
     * @param iStartBit
     *            the address of the bit in the buffer
     * @param iBitSize
     *            the size of the field to be copied
     */
    private void fillObjectBytesInXByteArray(byte[] objectBytes, int iStartBit, int iBitSize) {
        if (null == m_localXByteArray) {
            return;
        }

        if (objectBytes == null) {
            return;
        }

        int iStartByte = iStartBit / 8;
        int iEndByte = (iStartBit + iBitSize - 1) / 8;

        for (int i = iStartByte; i < iEndByte + 1; i++) {
            m_localXByteArray[i] |= objectBytes[i - iStartByte];
        }
    }

    /**
     * a helper function to write a String to a byte array
     * 
     * @param valueToSerialize
     * @param charset
     * @return bytees
     */
    private byte[] fromStringType(String valueToSerialize, Charset charset) {
        return valueToSerialize.getBytes(charset);

    }

    /**
     * a helper function to read a String from a byte array
     * 
     * @param rawData
     * @param offset
     * @param length
     * @param charset
     * @return data
     * @throws ArrayIndexOutOfBoundsException
     */
    private String toStringType(byte[] rawData, int offset, int length, Charset charset) throws ArrayIndexOutOfBoundsException {
        if (rawData.length < length) {
            throw new ArrayIndexOutOfBoundsException();
        }

        String result = new String(rawData, offset, length, charset);

        // Cut string on \0
        if (result.indexOf('\0') != -1) {
            result = result.substring(0, result.indexOf('\0'));
        }

        m_countBytesUsed = length;
        return result;
    }

    /**
     * Creates the mask of a given bit length Note: Maybe there's a more performing way to do this?
     * 
     * @param length
     * @return the mask
     */
    private long createObjectMask(int length) {
        long mask = 0;
        for (int i = 0; i < length; i++) {
            mask = (mask << 1) + 1; // shift bits and add one at least significant bit
        }
        return mask;
    }

    /**
     * Return the iSynchronizer object.
     * 
     * @return The object which is used for locking access to this class.
     */
    @Override
    public Object getSync() {
        return this;
    }

}
