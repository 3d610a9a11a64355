/*
 * Converts values between Java objects and a text form in which each byte becomes two uppercase
 * hex ASCII characters. Strings are the exception: they are written as raw charset bytes with no
 * hex step. Each public method copies from or appends to a ByteBuffer and hands the work to a
 * private helper that works on a plain byte array starting at index 0. Bit-packed records
 * ("XByte") are built in the scratch array m_localXByteArray, one field at a time, and then
 * hex-encoded into m_localXByteTransformed. Each decode records how many characters it consumed in
 * m_countBytesUsed, which getBytesUsed reports. The public methods are synchronized because they
 * all share these fields.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

import java.nio.charset.Charset;

/**
 * Every public method except getSync is synchronized on this instance, so one transformer can be
 * shared across threads, but a decode followed by getBytesUsed needs an outer lock (see getSync)
 * to stay paired.
 */
final class SerialLinkTransformer implements ILegacyTransformer2 {
    /**
     * TYPE_IS_INTEGER and TYPE_IS_LONG tell clearValueInXByteArray whether to build a 4-byte or an
     * 8-byte clearing mask; no other value is accepted there.
     */
    private static final int TYPE_IS_INTEGER = 1;
    private static final int TYPE_IS_LONG = 2;
    /*
     * LOCAL VARS
     */
    private int m_countBytesUsed = 0;
    /**
     * Scratch bytes of the current bit-packed record, with bit 0 as the least significant bit of
     * element 0. Rebuilt by each XByte encode or decode, and null between records only if
     * unprepareXByte ran last.
     */
    private byte[] m_localXByteArray = null;
    /**
     * Hex form of m_localXByteArray, two characters per byte. It is allocated only by
     * prepareXByteForWriting and is null after prepareXByteForReading.
     */
    private byte[] m_localXByteTransformed = null;

    /*
     * CONSTRUCTION
     */
    public SerialLinkTransformer() {}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#toBasicType(de.galrivio.sopas.utils.ByteBuffer, int, int)
     */
    @Override
	public synchronized Object toBasicType( ByteBuffer buffer, int byteOffset, int type )
	        throws ArrayIndexOutOfBoundsException
	{
		// Copies everything from byteOffset to the end of the buffer, so the helper below decodes
		// from index 0 of the copy. If byteOffset is past the end, size is negative and the array
		// allocation throws NegativeArraySizeException before anything is copied.
		int size = buffer.getSize() - byteOffset;
		byte[] storage = new byte[ size ];
		buffer.copyInto( storage, byteOffset, 0, size );
		// The helper checks that the copy holds enough characters for the type and sets
		// m_countBytesUsed to the number of characters consumed. Callers advance their read
		// position with that count.
		return toBasicType( storage, type, 0 );
	}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#fromBasicType(de.galrivio.sopas.utils.ByteBuffer, java.lang.Object, int)
     */
    @Override
	public synchronized void fromBasicType( ByteBuffer buffer, Object object, int type )
	{
		// The hex characters for the value are appended at the end of the buffer; encoding does
		// not touch m_countBytesUsed.
		buffer.append( fromBasicType( object, type ) );
	}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#toXByteType(de.galrivio.sopas.utils.ByteBuffer, int, int[], int[])
     */
    @Override
	public synchronized Object[] toXByteType( ByteBuffer buffer, int byteOffset, int[] arrayType, int[] countValuesPerBit )
	{
		int size = buffer.getSize() - byteOffset;
		byte[] storage = new byte[ size ];
		buffer.copyInto( storage, byteOffset, 0, size );
		// Same copy-the-remainder approach as toBasicType. Because the copy starts at index 0, an
		// empty remainder fails the helper's offset check with ArrayIndexOutOfBoundsException.
		return toXByteType( storage, arrayType, 0, countValuesPerBit );
	}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#fromXByteType(de.galrivio.sopas.utils.ByteBuffer, java.lang.Object[], int[], int[])
     */
    @Override
	public synchronized void fromXByteType( ByteBuffer buffer, Object[] array, int[] arrayType, int[] countValuesPerBit )
	{
		// The bit-packed values are encoded into hex characters by the private helper and appended
		// to the buffer.
		buffer.append( fromXByteType( array, arrayType, countValuesPerBit ) );
	}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#toStringType(de.galrivio.sopas.utils.ByteBuffer, int, int, boolean, java.nio.charset.Charset)
     */
    @Override
	public synchronized String toStringType( ByteBuffer buffer, int byteOffset, int length, boolean suppressTrailingZeroes, Charset charSet )
	{
        // Only length bytes are copied. They are decoded straight through the charset, not as hex
        // pairs, so a string occupies length characters in the stream.
        byte[] storage = new byte[length];
	    buffer.copyInto( storage, byteOffset, 0, length );
	    // Through the helper's finally block, m_countBytesUsed becomes length even if the String
	    // constructor throws.
	    return toStringType( storage, 0, length, charSet );
	}

    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#fromStringType(de.galrivio.sopas.utils.ByteBuffer, java.lang.String, boolean, java.nio.charset.Charset)
     */
    @Override
	public synchronized void fromStringType( ByteBuffer buffer, String string, boolean aligned4, Charset charSet )
	{
        // The string bytes are appended without hex encoding. The helper rejects characters
        // outside printable ASCII.
        buffer.append( fromStringType( string, charSet ) );
	}

    /**
     * fromBasicType
     * 
     * @param value,
     *            Object
     * @param type,
     *            data type
     * @return byte[], hex ascii characters
     */
    private byte[] fromBasicType( final Object value, final int type )
    {
        // Builds the hex characters for a single value. The Java class of value must match what
        // the type case casts to, otherwise the cast throws ClassCastException. Multi-byte numbers
        // come out most significant byte first.
        if( value == null )
            throw new java.lang.NullPointerException();
        byte[] buffer = null;
        Boolean bool = null;
        Byte byte_;
        Short word;
        Integer int_;
        Long quad;
        Float float_;
        Double double_;

        // Each case below produces a fixed number of characters: 2 per byte of the wire type,
        // whatever the Java box type is.
        switch( type )
        {
        // No characters are produced for these two codes; null is returned to the caller.
        case TypeCode.VOID:
        case TypeCode.ULINT:
            return null;

        case TypeCode.BOOL: // boolean
            buffer = new byte[2];
            bool = (Boolean) value;
            // BOOL is always two characters: "01" for true and "00" for false, which is the hex
            // form of the byte value 1 or 0.
            buffer[0] = (byte) 0x30;
            if( bool )
                buffer[1] = (byte) 0x31;
            else
                buffer[1] = (byte) 0x30;
            break;

        // Example: (byte)-1 is 0xFF, so both nibbles are 15 and the output is "FF".
        case TypeCode.SINT: // byte, 2 characters
            byte_ = (Byte) value;
            buffer = new byte[] { getUpperPartAsAscii( byte_.byteValue() ), getLowerPartAsAscii( byte_.byteValue() ) };
            break;

        // Example: (short)-2 is 0xFFFE, so shortBytes[0]=0xFF and shortBytes[1]=0xFE and the
        // output is "FFFE", high byte first.
        case TypeCode.INT: // short, 4 characters
            word = (Short) value;
            byte[] shortBytes = new byte[4];

            shortBytes[1] = (byte) ( word.shortValue() & 0x00FF );
            shortBytes[0] = (byte) ( word.shortValue() >> 8 & 0x00FF );

            buffer = new byte[] { getUpperPartAsAscii( shortBytes[0] ), getLowerPartAsAscii( shortBytes[0] ), getUpperPartAsAscii( shortBytes[1] ), getLowerPartAsAscii( shortBytes[1] ) };
            break;

        // intBytes[3] holds the top byte and is emitted first, giving big-endian order; for
        // example 42 becomes "0000002A".
        case TypeCode.DINT: // int, 8 characters
            int_ = (Integer) value;
            byte[] intBytes = new byte[8];
            intBytes[3] = (byte) ( int_ >> 24 & 0x000000FF );
            intBytes[2] = (byte) ( int_ >> 16 & 0x000000FF );
            intBytes[1] = (byte) ( int_ >> 8 & 0x000000FF );
            intBytes[0] = (byte) ( int_ & 0x000000FF );

            buffer = new byte[] { getUpperPartAsAscii( intBytes[3] ), getLowerPartAsAscii( intBytes[3] ),
                    getUpperPartAsAscii( intBytes[2] ), getLowerPartAsAscii( intBytes[2] ),
                    getUpperPartAsAscii( intBytes[1] ), getLowerPartAsAscii( intBytes[1] ),
                    getUpperPartAsAscii( intBytes[0] ), getLowerPartAsAscii( intBytes[0] ) };
            break;

        case TypeCode.LINT: // long, 16 characters
            quad = (Long) value;
            byte[] longChars = new byte[16];
            long mask = 0x00000000000000FF;
            int shift = 56;
            // Eight passes with the shift going 56, 48, … 0 walk the long from its top byte down,
            // so 1L encodes as fifteen '0' characters followed by '1'.
            for( int i = 0; i < 16; i += 2 )
            {
                int byteVal = (int) ( ( quad.longValue() >> shift ) & mask );
                byteVal &= 0x000000FF;
                longChars[i] = getUpperPartAsAscii( (byte) byteVal );
                longChars[i + 1] = getLowerPartAsAscii( (byte) byteVal );
                shift -= 8;
            }
            buffer = longChars;
            break;

        // The value must be a Short, and only its low byte is written. A Short of 255 gives "FF",
        // and 256 gives "00" because the high byte is dropped.
        case TypeCode.USINT:
        case TypeCode.ENUM8: // low byte of a short, 2 characters
            word = (Short) value;
            byte lowByte = (byte) ( word.shortValue() & 0x00FF );
            buffer = new byte[] { getUpperPartAsAscii( lowByte ), getLowerPartAsAscii( lowByte ) };
            break;

        // The value must be an Integer, and only its low 16 bits are written. For example 65535
        // gives "FFFF" and 65536 gives "0000".
        case TypeCode.UINT:
        case TypeCode.ENUM16: // lower 16 bits of an int, 4 characters
            int_ = (Integer) value;
            byte[] wordBytes = new byte[2];
            wordBytes[1] = (byte) ( int_ & 0x000000FF );
            wordBytes[0] = (byte) ( int_ >> 8 & 0x000000FF );

            buffer = new byte[] { getUpperPartAsAscii( wordBytes[0] ), getLowerPartAsAscii( wordBytes[0] ),
                    getUpperPartAsAscii( wordBytes[1] ), getLowerPartAsAscii( wordBytes[1] ) };
            break;

        // The value must be a Long, and only its low 32 bits are written. This lets unsigned
        // values up to 4294967295 ("FFFFFFFF") be carried in a signed Java type.
        case TypeCode.UDINT: // lower 32 bits of a long, 8 characters
            quad = (Long) value;
            byte[] dwordBytes = new byte[4];
            dwordBytes[3] = (byte) ( quad >> 24 & 0x000000FF );
            dwordBytes[2] = (byte) ( quad >> 16 & 0x000000FF );
            dwordBytes[1] = (byte) ( quad >> 8 & 0x000000FF );
            dwordBytes[0] = (byte) ( quad & 0x000000FF );

            buffer = new byte[] { getUpperPartAsAscii( dwordBytes[3] ), getLowerPartAsAscii( dwordBytes[3] ),
                    getUpperPartAsAscii( dwordBytes[2] ), getLowerPartAsAscii( dwordBytes[2] ),
                    getUpperPartAsAscii( dwordBytes[1] ), getLowerPartAsAscii( dwordBytes[1] ),
                    getUpperPartAsAscii( dwordBytes[0] ), getLowerPartAsAscii( dwordBytes[0] ) };
            break;

        case TypeCode.REAL: // float, 8 characters
            float_ = (Float) value;
            byte[] floatBytes = new byte[8];
            // The IEEE bit pattern is hex-encoded big-endian; 1.0f has bits 0x3F800000 and so
            // becomes "3F800000".
            int float_bits = Float.floatToIntBits( float_.floatValue() );
            floatBytes[3] = (byte) ( float_bits >> 24 & 0x000000FF );
            floatBytes[2] = (byte) ( float_bits >> 16 & 0x000000FF );
            floatBytes[1] = (byte) ( float_bits >> 8 & 0x000000FF );
            floatBytes[0] = (byte) ( float_bits & 0x000000FF );

            buffer = new byte[] { getUpperPartAsAscii( floatBytes[3] ), getLowerPartAsAscii( floatBytes[3] ),
                    getUpperPartAsAscii( floatBytes[2] ), getLowerPartAsAscii( floatBytes[2] ),
                    getUpperPartAsAscii( floatBytes[1] ), getLowerPartAsAscii( floatBytes[1] ),
                    getUpperPartAsAscii( floatBytes[0] ), getLowerPartAsAscii( floatBytes[0] ) };
            break;

        case TypeCode.LREAL: // double, 16 characters
            double_ = (Double) value;
            byte[] doubleBytes = new byte[16];
            // The raw IEEE bits are split into eight bytes. Each mask literal below, however many
            // zeros it is written with, equals 0xFF, and doubleBytes[7] (the top byte) is emitted
            // first.
            long double_bits = Double.doubleToLongBits( double_ );
            doubleBytes[7] = (byte) ( ( double_bits >> 56 ) & 0x0000000000000000FF );
            doubleBytes[6] = (byte) ( ( double_bits >> 48 ) & 0x00000000000000FF );
            doubleBytes[5] = (byte) ( ( double_bits >> 40 ) & 0x000000000000FF );
            doubleBytes[4] = (byte) ( ( double_bits >> 32 ) & 0x000000000000FF );
            doubleBytes[3] = (byte) ( ( double_bits >> 24 ) & 0x000000000000FF );
            doubleBytes[2] = (byte) ( ( double_bits >> 16 ) & 0x00000000FF );
            doubleBytes[1] = (byte) ( ( double_bits >> 8 ) & 0x0000FF );
            doubleBytes[0] = (byte) ( ( double_bits ) & 0x0FF );

            buffer = new byte[] { getUpperPartAsAscii( doubleBytes[7] ), getLowerPartAsAscii( doubleBytes[7] ),
                    getUpperPartAsAscii( doubleBytes[6] ), getLowerPartAsAscii( doubleBytes[6] ),
                    getUpperPartAsAscii( doubleBytes[5] ), getLowerPartAsAscii( doubleBytes[5] ),
                    getUpperPartAsAscii( doubleBytes[4] ), getLowerPartAsAscii( doubleBytes[4] ),
                    getUpperPartAsAscii( doubleBytes[3] ), getLowerPartAsAscii( doubleBytes[3] ),
                    getUpperPartAsAscii( doubleBytes[2] ), getLowerPartAsAscii( doubleBytes[2] ),
                    getUpperPartAsAscii( doubleBytes[1] ), getLowerPartAsAscii( doubleBytes[1] ),
                    getUpperPartAsAscii( doubleBytes[0] ), getLowerPartAsAscii( doubleBytes[0] ) };
            break;

        // ---------------------------------------------
            case TypeCode.BYTE: // byte[1]
                {
                    // Raw byte arrays are written in array order. Only the first 1, 2, 4 or 8
                    // elements are used and extra elements are ignored. An array that is too short
                    // throws ClassCastException rather than an index exception.
                    final byte source[] = (byte[]) value;
                    if( source.length>0 )
                    {
                        final byte[] allData = new byte[] { getUpperPartAsAscii( source[0] ), getLowerPartAsAscii( source[0] ) };
                        buffer = allData; // 2
                    }
                    else throw new ClassCastException();
                }
    			break;
            case TypeCode.WORD: // byte[2]
                {
                    final byte source[] = (byte[]) value;
                    // WORD needs at least two bytes; source[0] is written first, with no byte
                    // swapping.
                    if( source.length>1 )
                    {
                        final byte[] allData = new byte[] { 
                                getUpperPartAsAscii( source[0] ), getLowerPartAsAscii( source[0] ),
                                getUpperPartAsAscii( source[1] ), getLowerPartAsAscii( source[1] ) };
                        buffer = allData; // 4
                    }
                    else throw new ClassCastException();
                }
    			break;
            case TypeCode.DWORD: // byte[4]
                {
                    final byte source[] = (byte[]) value;
                    // DWORD writes source[0..3] as eight characters in array order.
                    if( source.length>3 )
                    {
                        final byte[] allData = new byte[] { 
                                getUpperPartAsAscii( source[0] ), getLowerPartAsAscii( source[0] ),
                                getUpperPartAsAscii( source[1] ), getLowerPartAsAscii( source[1] ),
                                getUpperPartAsAscii( source[2] ), getLowerPartAsAscii( source[2] ),
                                getUpperPartAsAscii( source[3] ), getLowerPartAsAscii( source[3] ) };
                        buffer = allData; // 8
                    }
                    else throw new ClassCastException();
                }
    			break;
            case TypeCode.LWORD: // byte[8]
                {
                    final byte source[] = (byte[]) value;
                    if( source.length>7 )
                    {
                        final byte[] allData = new byte[16];
                        // LWORD loop: byte i goes to characters 2i and 2i+1, so source[3] lands at
                        // positions 6 and 7.
                        for( int i=0;i<8;i++ )
                        {
                            allData[ i*2   ] = getUpperPartAsAscii( source[i] );
                            allData[ i*2+1 ] = getLowerPartAsAscii( source[i] );
                        }
                        buffer = allData; // 16
                    }
                    else throw new ClassCastException();
                }
    			break;
            // ---------------------------------------------

        default:
            // Any type code not listed, including a negative one, is rejected here before any
            // output is produced.
            throw new IllegalArgumentException();
        }
        return buffer;
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.serializer.trafo.ILegacyTransformer2#getBytesUsed()
     */
	@Override
	public synchronized int getBytesUsed()
	{
		// Reports the count of characters consumed by the most recent decode, whether basic,
		// bit-packed or string. It stays at its old value after any encode, and is 0 after VOID,
		// ULINT or an unknown type.
		return m_countBytesUsed;
	}

    /**
     * fromXByteType
     * 
     * @param values,
     *            values to write
     * @param arrayType,
     *            data type per value
     * @param countValues,
     *            bit count per value
     * @return byte[], hex ascii characters
     */
    private byte[] fromXByteType( final Object[] values, final int[] arrayType, final int[] countValues )
    {
        // Packs the values as consecutive bit fields. Field i starts right after field i-1 and is
        // bitCount[i] bits wide; the packed bytes are then hex-encoded.
        int countDatasets = 0;
        int sum = 0;
        
        if( values == null || arrayType == null || countValues == null )
            throw new java.lang.NullPointerException();

        // All three arrays must have the same length, otherwise ArrayIndexOutOfBoundsException is
        // thrown before anything is allocated.
        if( arrayType.length != countValues.length )
            throw new ArrayIndexOutOfBoundsException();
        if( !( ( arrayType.length == values.length ) && ( values.length == countValues.length ) ) )
            throw new ArrayIndexOutOfBoundsException();

        // calculate bit number
        for( int i=0;i<countValues.length;i++ )
            sum = sum + countValues[i];

        // A total width of zero bits yields null instead of an empty array.
        if( sum == 0 )
            return null;

        // Adding 7 before the integer division rounds up. Widths {1,3,12} sum to 16, which gives
        // 23/8 = 2 bytes. Widths {1,3} sum to 4, which gives 11/8 = 1 byte, and its four spare
        // high bits stay 0.
        sum = ( sum + 7 ); // round up to whole bytes
        countDatasets = sum / 8;

        // Discarding the previous record and allocating a zeroed one is what makes the OR-based
        // field writes below correct; skipping it would mix in bits from the last call.
        unprepareXByte();
        prepareXByteForWriting( countDatasets );

        // bitOffset is the running sum of the earlier widths. Example: BOOL true with width 1 then
        // UINT 5 with width 3 gives 0x01 | (5 << 1) = 0x0B, hex "0B".
        int bitOffset = 0;
        for( int i=0;i<values.length;i++ )
        {
            writeToXByte( values[i], arrayType[i], bitOffset, countValues[i] );
            bitOffset += countValues[i];
        }

        // Hex-encodes the scratch bytes. This relies on prepareXByteForWriting having allocated
        // the transformed array.
        return getXByteData();
    }

    /**
     * toXByteType
     * 
     * @param buffer,
     *            hex ascii characters
     * @param arrayType,
     *            data type per value
     * @param byteOffset,
     *            start position in buffer
     * @param countValues,
     *            bit count per value
     * @return Object[]
     */
    private Object[] toXByteType( final byte[] buffer, final int[] arrayType, final int byteOffset, final int[] countValues ) throws ArrayIndexOutOfBoundsException
    {
        // Decodes a bit-packed record. Its width is the rounded-up sum of countValues, measured in
        // bytes, and each byte takes two hex characters starting at byteOffset.
        if( buffer == null || arrayType == null || countValues == null )
            throw new java.lang.NullPointerException();

        // The offset must point inside the buffer even when the total width turns out to be zero.
        if( byteOffset < 0 || byteOffset >= buffer.length )
            throw new ArrayIndexOutOfBoundsException();
        if( arrayType.length != countValues.length )
            throw new ArrayIndexOutOfBoundsException();

        int sum = 0;
        // calculate bit number
        for( int i=0;i<countValues.length;i++ )
            sum = sum + countValues[i];

        if( sum == 0 )
            return null;

        sum = ( sum + 7 ); // round up to whole bytes
        // Width {1,3,12} = 16 bits, which rounds to 2 bytes and so 4 characters. A 17-bit record
        // needs 3 bytes, so 6 characters.
        int countChars = sum / 8 * 2; // two hex characters per byte
        if( byteOffset + countChars > buffer.length )
            throw new ArrayIndexOutOfBoundsException();

        // Only the characters that belong to the record are copied, so trailing data in buffer is
        // not decoded.
        byte[] xByteChars = new byte[countChars];
        for( int i=0;i<countChars;i++ )
            xByteChars[i] = buffer[byteOffset + i];

        // Resets both scratch arrays and fills m_localXByteArray with the decoded bytes. The
        // transformed array stays null in read mode.
        unprepareXByte();
        prepareXByteForReading( xByteChars );

        // Fields are read back at the same running offsets used for writing. result[i] depends
        // only on the type and width of entry i.
        Object[] result = new Object[arrayType.length];
        int bitOffset = 0;
        for( int i=0;i<arrayType.length;i++ )
        {
            result[i] = readFromXByte( arrayType[i], bitOffset, countValues[i] );
            bitOffset += countValues[i];
        }
        // This is set only after all fields decode. A zero-width record returns null earlier and
        // leaves the previous count in place.
        m_countBytesUsed = countChars;
        return result;
    }

    /**
     * toBasicType
     * 
     * @param buffer,
     *            byte[]
     * @param type,
     *            data type
     * @param byteOffset,
     *            start position in buffer
     * @return Object
     */
    private Object toBasicType( final byte[] buffer, final int type, final int byteOffset ) throws ArrayIndexOutOfBoundsException
    {
        // Decodes one value from hex characters at byteOffset. Every case first checks that its 2,
        // 4, 8 or 16 characters fit, then records that count in m_countBytesUsed.
        Object returnObject = null;
        if( buffer == null )
            throw new java.lang.NullPointerException();
        byte ret = 0;
        Byte byte_;
        Long word;
        Integer int_;
        switch( type )
        {
        case TypeCode.VOID:
            m_countBytesUsed = 0;
            break;

        case TypeCode.BOOL: // boolean
            // The three conditions together require byteOffset to lie between 0 and length-2. The
            // same pattern with 4, 8 and 16 appears in the later cases.
            if( ( buffer.length < 2 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-2 ) )
                throw new ArrayIndexOutOfBoundsException();
            ret = (byte) ( ( (byte) ( getByteFromAscii( buffer[byteOffset] ) << 4 ) ) + getByteFromAscii( buffer[byteOffset + 1] ) );
            // Only the byte values 0 and 1 map to a Boolean. "02" or any other pair leaves
            // returnObject null while still reporting 2 characters used.
            if( ret == 0 )
                returnObject = Boolean.FALSE;
            else
                if( ret == 1 )
                    returnObject = Boolean.TRUE;
            m_countBytesUsed = 2;
            break;

        case TypeCode.SINT: // byte
            if( ( buffer.length < 2 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-2 ) )
                throw new ArrayIndexOutOfBoundsException();
            // The (byte) cast keeps the sign. For "FF" the high nibble gives (byte)240 = -16, and
            // adding 15 gives -1.
            byte_ = (byte) ( (byte) ( getByteFromAscii( buffer[byteOffset] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 1] ) );
            returnObject = new Byte( byte_ );
            m_countBytesUsed = 2;
            break;

        case TypeCode.INT: // short
            if( ( buffer.length < 4 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-4 ) )
                throw new ArrayIndexOutOfBoundsException();

            // Each pair builds one byte and the << 8 moves it up. For "FFFE", word_ becomes 0xFF,
            // then (short)0xFF00 = -256, then -256 + 0xF0 + 0x0E = -2.
            short word_ = 0;
            word_ = (short) ( word_ + ( getByteFromAscii( buffer[byteOffset] ) << 4 ) );
            word_ = (short) ( word_ + getByteFromAscii( buffer[byteOffset + 1] ) );
            word_ = (short) ( word_ << 8 );
            word_ = (short) ( word_ + ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 ) );
            word_ = (short) ( word_ + getByteFromAscii( buffer[byteOffset + 3] ) );
            returnObject = new Short( word_ );

            m_countBytesUsed = 4;
            break;

        case TypeCode.DINT: // int
            if( ( buffer.length < 8 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-8 ) )
                throw new ArrayIndexOutOfBoundsException();
            // Four pairs are folded in big-endian order with int arithmetic wrapping naturally.
            // "FFFFFFFF" yields -1, and "0000002A" yields 42.
            int_ = 0;
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset] ) << 4 );
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 1] ) );
            // 1
            int_ = int_ << 8;
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 );
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 3] ) );
            // 2
            int_ = int_ << 8;
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 4] ) << 4 );
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 5] ) );
            // 3
            int_ = int_ << 8;
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 6] ) << 4 );
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 7] ) );

            returnObject = new Integer( int_ );

            m_countBytesUsed = 8;
            break;

        case TypeCode.LINT: // long
            if( ( buffer.length < 16 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-16 ) )
                throw new ArrayIndexOutOfBoundsException();

            long qword = 0;
            // Each pass shifts the accumulated value left one byte and adds the next pair, so the
            // first pair ends up in the top byte of the long.
            for( int i=byteOffset;i<( byteOffset + 16 );i = i + 2 )
            {
                qword = qword << 8; // shift left 8 bits
                qword = qword + ( ( getByteFromAscii( buffer[i] ) << 4 ) + getByteFromAscii( buffer[i + 1] ) );
            }
            returnObject = new Long( qword );

            m_countBytesUsed = 16;
            break;

        case TypeCode.USINT:
        case TypeCode.ENUM8: // unsigned byte as short
            if( ( buffer.length < 2 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-2 ) )
                throw new ArrayIndexOutOfBoundsException();
            // The unsigned result lies in 0..255 and is boxed as a Short. For example "FF" becomes
            // 255, not -1, because the arithmetic is done in int.
            short short_ = (short) ( (short) ( getByteFromAscii( buffer[byteOffset] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 1] ) );
            returnObject = new Short( short_ );
            m_countBytesUsed = 2;
            break;

        case TypeCode.UINT:
        case TypeCode.ENUM16: // unsigned 16 bit value as int
            if( ( buffer.length < 4 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-4 ) )
                throw new ArrayIndexOutOfBoundsException();
            // Two bytes are combined into 0..65535 and returned as an Integer, so "FFFF" becomes
            // 65535.
            int_ = 0;
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset] ) << 4 );
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 1] ) );
            int_ = int_ << 8;
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 );
            int_ = int_ + ( getByteFromAscii( buffer[byteOffset + 3] ) );

            returnObject = new Integer( int_ );

            m_countBytesUsed = 4;
            break;

        case TypeCode.UDINT: // unsigned 32 bit value as long
            if( ( buffer.length < 8 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-8 ) )
                throw new ArrayIndexOutOfBoundsException();
            // Long arithmetic keeps the value unsigned: "FFFFFFFF" becomes 4294967295L, never -1.
            word = 0L;
            word = word + ( getByteFromAscii( buffer[byteOffset] ) << 4 );
            word = word + ( getByteFromAscii( buffer[byteOffset + 1] ) );
            word = word << 8;
            word = word + ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 );
            word = word + ( getByteFromAscii( buffer[byteOffset + 3] ) );
            word = word << 8;
            word = word + ( getByteFromAscii( buffer[byteOffset + 4] ) << 4 );
            word = word + ( getByteFromAscii( buffer[byteOffset + 5] ) );
            word = word << 8;
            word = word + ( getByteFromAscii( buffer[byteOffset + 6] ) << 4 );
            word = word + getByteFromAscii( buffer[byteOffset + 7] );

            returnObject = new Long( word );

            m_countBytesUsed = 8;
            break;

        // ULINT decodes nothing: it returns null and reports 0 characters used, matching the
        // encoder's null output for this code.
        case TypeCode.ULINT:
            m_countBytesUsed = 0;
            break;

        case TypeCode.REAL: // float
            if( ( buffer.length < 8 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-8 ) )
                throw new ArrayIndexOutOfBoundsException();
            // The bits are assembled big-endian into an int and reinterpreted. "3F800000" becomes
            // 1.0f.
            int float_ = 0;
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 0] ) << 4 );
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 1] ) );
            float_ = float_ << 8;
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 );
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 3] ) );
            float_ = float_ << 8;
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 4] ) << 4 );
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 5] ) );
            float_ = float_ << 8;
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 6] ) << 4 );
            float_ = float_ + ( getByteFromAscii( buffer[byteOffset + 7] ) );
            returnObject = new Float( Float.intBitsToFloat( float_ ) );

            m_countBytesUsed = 8;
            break;

        case TypeCode.LREAL: // double
            if( ( buffer.length < 16 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-16 ) )
                throw new ArrayIndexOutOfBoundsException();
            // 7
            long double_ = 0L;
            // The sixteen characters are folded into a long in big-endian order, eight bytes each
            // shifted in as it is read. The result is then reinterpreted as IEEE double bits.
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 1] ) );
            // 6
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 3] ) );
            // 5
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 4] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 5] ) );
            // 4
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 6] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 7] ) );
            // 3
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 8] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 9] ) );
            // 2
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 10] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 11] ) );
            // 1
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 12] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 13] ) );
            // 0
            double_ = double_ << 8;
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 14] ) << 4 );
            double_ = double_ + ( getByteFromAscii( buffer[byteOffset + 15] ) );

            returnObject = new Double( Double.longBitsToDouble( double_ ) );

            m_countBytesUsed = 16;
            break;

        // ---------------------------------------------
            case TypeCode.BYTE: // byte[1]
                {
                    byte[] result;
                    // BYTE through LWORD return a new byte[] holding the decoded bytes in stream
                    // order, with no sign or endian change.
                    if( ( buffer.length < 2 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-2 ) )
                        throw new ArrayIndexOutOfBoundsException();
                    byte result1;
                    result1 = (byte) ( ( getByteFromAscii( buffer[byteOffset] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 1] ) );
                    result = new byte[] { result1 };
                    returnObject = result;
                    m_countBytesUsed = 2;
                }
    			break;

    		case TypeCode.WORD: // byte[2]
                {
                    byte[] result;
                    // WORD consumes 4 characters and yields two bytes; "ABCD" becomes {(byte)0xAB,
                    // (byte)0xCD}.
                    if( ( buffer.length < 4 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-4 ) )
                        throw new ArrayIndexOutOfBoundsException();
                    byte result1, result2;
                    result1 = (byte) ( ( getByteFromAscii( buffer[byteOffset] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 1] ) );
                    result2 = (byte) ( ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 3] ) );
                    result = new byte[] { result1, result2 };
                    returnObject = result;
                    m_countBytesUsed = 4;
                }
    			break;

    		case TypeCode.DWORD: // byte[4]
                {
                    byte[] result;
                    // DWORD consumes 8 characters; result1 comes from the first pair.
                    if( ( buffer.length < 8 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-8 ) )
                        throw new ArrayIndexOutOfBoundsException();
                    byte result1, result2, result3, result4;
                    result1 = (byte) ( ( getByteFromAscii( buffer[byteOffset + 0] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 1] ) );
                    result2 = (byte) ( ( getByteFromAscii( buffer[byteOffset + 2] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 3] ) );
                    result3 = (byte) ( ( getByteFromAscii( buffer[byteOffset + 4] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 5] ) );
                    result4 = (byte) ( ( getByteFromAscii( buffer[byteOffset + 6] ) << 4 ) + getByteFromAscii( buffer[byteOffset + 7] ) );
                    result = new byte[] { result1, result2, result3, result4 };
                    returnObject = result;
                    m_countBytesUsed = 8;
                }
    			break;

    		case TypeCode.LWORD: // byte[8]
                {
                    byte[] results;
                    byte results_;
                    if( ( buffer.length < 16 ) || ( byteOffset < 0 ) || ( byteOffset > buffer.length-16 ) )
                        throw new ArrayIndexOutOfBoundsException();
                    results = new byte[8];
                    int j=0;
                    // Here i walks the characters two at a time while j counts output bytes, so
                    // the pair at characters 2j and 2j+1 fills results[j].
                    for( int i=byteOffset;i<( byteOffset + 16 );i = i + 2 )
                    {
                        results_ = (byte) ( ( getByteFromAscii( buffer[i] ) << 4 ) + getByteFromAscii( buffer[i + 1] ) );
                        results[j] = results_;
                        j++;
                    }
                    byte[] result = new byte[] { results[0], results[1], results[2], results[3], results[4], results[5], results[6], results[7] };
                    returnObject = result;
                    m_countBytesUsed = 16;
                }
    			break;
            // ---------------------------------------------
        default:
            // The count is zeroed before the exception so getBytesUsed does not report the width
            // of an earlier value.
            m_countBytesUsed = 0;
            throw new java.lang.IllegalArgumentException();
        }
        return returnObject;
    }

    /**
     * prepareXByteForReading
     * 
     * @param hexChars,
     *            hex ascii characters
     */
    private void prepareXByteForReading( final byte[] hexChars )
    {
        // Null input leaves no record, so later reads return null instead of throwing.
        if( hexChars == null )
        {
            m_localXByteArray = null;
            return;
        }
        // convert hex ascii from buffer
        byte decodedByte;
        // Half the character count gives the byte count, so the input must have an even length.
        // toXByteType always passes an even count.
        m_localXByteArray = new byte[hexChars.length / 2];
        int j = 0;
        for( int i=0;i<hexChars.length;i = i + 2 )
        {
            decodedByte = (byte) ( ( getByteFromAscii( hexChars[i] ) << 4 ) + getByteFromAscii( hexChars[i + 1] ) );
            m_localXByteArray[j] = decodedByte;
            j++;
        }
        // In read mode there is no hex output, so getXByteData must not be called after this.
        m_localXByteTransformed = null;
    }

    /**
     * prepareXByteForWriting
     * 
     * @param byteCount
     *            number of bytes, all initialized with 0x00
     */
    private void prepareXByteForWriting( int byteCount )
    {
        // fill whole field:
        m_localXByteArray = new byte[byteCount];
        // The explicit zero fill duplicates Java's default array value. The writers rely on every
        // bit starting at 0 because they OR their fields in.
        for( int i=0;i<m_localXByteArray.length;i++ )
            m_localXByteArray[i] = (byte) 0x00;
        // The output needs two hex characters per packed byte.
        m_localXByteTransformed = new byte[m_localXByteArray.length * 2];
    }

    /**
     * getXByteData
     * 
     * @return byte[]
     */
    private byte[] getXByteData()
    {
        // Only valid after prepareXByteForWriting, because transformXByteArray writes into
        // m_localXByteTransformed without allocating it.
        transformXByteArray();
        return m_localXByteTransformed;
    }

    /**
     * unprepareXByte
     */
    private void unprepareXByte()
    {
        // Drops both scratch arrays so nothing from an earlier record survives into the next.
        m_localXByteArray = null;
        m_localXByteTransformed = null;
    }

    /**
     * transformXByteArray
     */
    private void transformXByteArray()
    {
        // Each byte of the record becomes two characters in array order, high nibble first, so
        // byte 0 leads the string.
        int index = 0;
        for( int i=0;i<m_localXByteArray.length;i++ )
        {
            byte upper, lower;
            upper = getUpperPartAsAscii( m_localXByteArray[i] );
            lower = getLowerPartAsAscii( m_localXByteArray[i] );
            m_localXByteTransformed[index++] = upper;
            m_localXByteTransformed[index++] = lower;
        }
    }

    /**
     * transformByteToHexString
     * 
     * @param b0,
     *            byte
     * @return String
     */
    private String transformByteToHexString( final byte b0 )
    {
        // Returns a two-character uppercase hex string for a byte. The readers use these strings
        // to turn byte groups into a number through Long.parseLong.
        char[] c0 = new char[2];
        byte high, low;
        // The masking with 0x0F undoes sign extension: 0xAB is -85, and -85 >>> 4 is 0x0FFFFFFA,
        // which masks down to 10.
        high = (byte) ( ( (byte) ( b0 >>> 4 ) ) & (byte) ( 0x0F ) );
        if( high < 10 )
        {
            high = (byte) 0x30;
            high += (byte) ( ( (byte) ( b0 >>> 4 ) ) & (byte) ( 0x0F ) );
            c0[0] = (char) high;
        }
        else
        {
            // 0x37 + 10 = 0x41, so nibbles 10..15 map to 'A'..'F'; 0xAB yields "AB".
            high = (byte) 0x37;
            high += (byte) ( ( (byte) ( b0 >>> 4 ) ) & (byte) ( 0x0F ) );
            c0[0] = (char) high;
        }
        low = (byte) ( b0 & (byte) ( 0x0F ) );
        if( low < 10 )
        {
            low = (byte) 0x30;
            low += (byte) ( b0 & (byte) ( 0x0F ) );
            c0[1] = (char) low;
        }
        else
        {
            low = (byte) 0x37;
            low += (byte) ( b0 & (byte) ( 0x0F ) );
            c0[1] = (char) low;
        }
        return new String( c0 );
    }

    /**
     * readFromXByte
     * 
     * @param type,
     *            data type
     * @param bitNumber,
     *            bitNumber starting from 0
     * @param bitCount,
     *            bit number to read
     * @return Object
     */
    private Object readFromXByte( final int type, final int bitNumber, final int bitCount ) throws ArrayIndexOutOfBoundsException
    {
        // check if xByteData is valid
        Object retObj = null;
        // Extracts one field from the current record. Integer types come back as Long and enums as
        // Integer, whatever the field width. This differs from the boxed types returned by
        // toBasicType.
        if( m_localXByteArray == null )
            return null;
        // Both the first bit and the last bit of the field must fall inside the record. A 1-byte
        // record allows bit numbers 0..7, with bitNumber + bitCount <= 8.
        if( bitNumber < 0 || bitNumber >= m_localXByteArray.length*8 )
            throw new ArrayIndexOutOfBoundsException();
        if( bitCount < 0 || ( ( bitNumber + bitCount - 1) >= m_localXByteArray.length*8) )
            throw new ArrayIndexOutOfBoundsException();

        // Copies only the bytes the field touches; a field at bit 4 with 8 bits spans bytes 0 and
        // 1.
        byte[] xObjectBytes = getXObjectBytes( bitNumber, bitCount );
        if( xObjectBytes == null )
            throw new ArrayIndexOutOfBoundsException();
        // startByte here is a bit index: the first bit of the byte holding bitNumber. For example
        // it is 8 for bitNumber 12, so bitNumber - startByte is the shift within that byte.
        int startByte = (bitNumber/8)*8;
        // Keeps exactly bitCount low bits after the field is shifted down.
        long objectMask = createObjectMask( bitCount );
        String hexString = "";
        switch( type )
        {
        case TypeCode.ENUM8:
        case TypeCode.ENUM16:
            int xKey = 0;
            // create a hex string from bytes
            for( int i=xObjectBytes.length-1;i>=0;i-- )
            {
                // Bytes are appended last-first so the string reads most significant first, which
                // treats the field bytes as little-endian.
                hexString += transformByteToHexString( xObjectBytes[i] );
            }
            // parse long from string
            try
            {
                // A hex value above Long.MAX_VALUE makes parseLong throw, for example eight bytes
                // whose top bit is set. The empty catch then leaves the key at 0.
                xKey = (int) Long.parseLong( hexString, 16 );
            }
            catch( NumberFormatException e )
            {}
            // Example: record bytes [0x34, 0x12], bit 4, width 8. The string is "1234" = 0x1234,
            // shifted right 4 it is 0x123, and masked with 0xFF it gives 0x23.
            retObj = new Integer( ( xKey >>> ( bitNumber - startByte ) ) & (int) objectMask );
            break;

        case TypeCode.BOOL: // boolean
            // A boolean must be exactly one bit wide.
            if( bitCount != 1 )
                throw new ArrayIndexOutOfBoundsException();
            // Moves the target bit to position 0 of the copied byte. The stored record is
            // untouched because xObjectBytes is a copy.
            xObjectBytes[0] = (byte) ( xObjectBytes[0] >>> ( bitNumber - startByte ) );// clears other bits
            if( ( xObjectBytes[0] & 0x01 ) == (byte) 0x00 )
                retObj = Boolean.FALSE;
            else
                if( ( xObjectBytes[0] & 0x01 ) == (byte) 0x01 )
                    retObj = Boolean.TRUE;
            break;

        case TypeCode.SINT:
        case TypeCode.INT:
        case TypeCode.DINT:
        case TypeCode.LINT: // signed values
            long xKey_ = 0x0000000000000000;
            // create a hex string from bytes
            for( int i=xObjectBytes.length-1;i>=0;i-- )
            {
                hexString += transformByteToHexString( xObjectBytes[i] );
            }
            // parse long from string
            try
            {
                // Builds the raw field bits the same way as the enum case above, but keeps them in
                // a long.
                xKey_ = Long.parseLong( hexString, 16 );
            }
            catch( NumberFormatException e )
            {}
            xKey_ = xKey_ >>> ( bitNumber - startByte );
            xKey_ = xKey_ & objectMask;

            // sign correction
            if( ( ( xKey_ >>> ( bitCount - 1 ) ) & 1) == 1L ) // sign bit
            {
                // Two's-complement extension for a field of any width. With 4 bits, a raw 0b1110 =
                // 14 has its sign bit set, so the result is 14 - 16 = -2.
                xKey_ = xKey_ - ( 1L << bitCount );
            }

            // Signed fields of every width are returned as Long, so callers must not cast them to
            // Byte or Short.
            retObj = new Long( xKey_ );
            break;

        case TypeCode.USINT:
        case TypeCode.UINT:
        case TypeCode.UDINT: // unsigned values
            long xKey2 = 0x0000000000000000;
            // create a hex string from bytes
            for( int i=xObjectBytes.length-1;i>=0;i-- )
            {
                hexString += transformByteToHexString( xObjectBytes[i] );
            }
            // parse long from string
            try
            {
                xKey2 = Long.parseLong( hexString, 16 );
            }
            catch( NumberFormatException e )
            {}
            xKey2 = xKey2 >>> ( bitNumber - startByte);
            xKey2 = xKey2 & objectMask;

            // Unsigned fields are only masked, never sign-corrected: a 4-bit 0b1110 stays 14.
            retObj = new Long( xKey2 );
            break;

        default:
            // Other type codes, such as REAL or BYTE, produce null for that field without an
            // error.
            break;
        }
        return retObj;
    }

    /**
     * writeToXByte
     * 
     * @param object,
     *            value to write
     * @param type,
     *            data type
     * @param bitNumber,
     *            bitNumber starting from 0
     * @param bitCount,
     *            bit number to write
     */
    private void writeToXByte( final Object object, final int type, final int bitNumber, final int bitCount ) throws ArrayIndexOutOfBoundsException
    {
        // Writes one field into the zeroed record by clearing its bits and then ORing in the
        // shifted value. The object must be Integer for enums, Boolean for BOOL and Long for the
        // integer types.
        if( object == null )
            throw new java.lang.NullPointerException();
        // With no record prepared the write is silently dropped.
        if( m_localXByteArray == null )
            return;
        if( bitNumber < 0 || bitNumber >= m_localXByteArray.length*8 )
            throw new ArrayIndexOutOfBoundsException();
        if( bitCount < 0 || ( ( bitNumber + bitCount - 1) >= m_localXByteArray.length*8) )
            throw new ArrayIndexOutOfBoundsException();

        // startByte is a true byte index here, and startBit is its first bit. This differs from
        // readFromXByte, where startByte already holds the bit index.
        int startByte = bitNumber / 8;
        int startBit = startByte * 8;
        long objectMask = createObjectMask( bitCount );
        switch( type )
        {
        case TypeCode.ENUM8:
        case TypeCode.ENUM16:
            {
                Integer intValue = (Integer) object;
                clearValueInXByteArray( bitNumber, bitCount, TYPE_IS_INTEGER );
                // Example: value 0x23 at bit 4, 8 bits wide. Masking keeps 0x23 and shifting gives
                // 0x230, split little-endian into [0x30, 0x02, 0, 0].
                int shiftedValue = ( intValue.intValue() & (int) objectMask ) << ( bitNumber - startBit );
                // Only the bytes from startByte to the field's last byte are ORed in, so the zero
                // high bytes of the 4-byte group are ignored for short fields.
                fillObjectBytesInXByteArray( new byte[] { (byte) shiftedValue, (byte) ( shiftedValue >> 8 ),
                        (byte) ( shiftedValue >> 16 ), (byte) ( shiftedValue >> 24 ) }, bitNumber, bitCount );
            }
            break;

        case TypeCode.BOOL: // boolean
            {
                if( bitCount != 1 )
                    throw new ArrayIndexOutOfBoundsException();
                Boolean bool = (Boolean) object;
                // mask with the target bit cleared
                byte[] bits = new byte[] { (byte) 0xFE };
                // Each pass shifts the 0 bit up one place and fills a 1 below it. For bitNumber 3
                // the mask goes 0xFE, 0xFD, 0xFB, 0xF7, which clears only bit 3.
                for( int i=startBit;i<bitNumber;i++ )
                {
                    bits[0] = (byte) ( ( bits[0] << 1 ) + 1 );
                }
                m_localXByteArray[startByte] &= bits[0];
                if( bool )
                    bits[0] = (byte) 0x01;
                else
                    bits[0] = (byte) 0x00;
                // The new bit value is moved to the same position that the mask cleared, then ORed
                // in.
                bits[0] = (byte) ( bits[0] << ( bitNumber - startBit ) );
                m_localXByteArray[startByte] = (byte) ( bits[0] | m_localXByteArray[startByte] );
            }
            break;

        case TypeCode.SINT:
        case TypeCode.INT:
        case TypeCode.DINT:
        case TypeCode.LINT: // signed values
            {
                Long longValue = (Long) object;
                clearValueInXByteArray( bitNumber, bitCount, TYPE_IS_LONG );
                // Masking to bitCount bits truncates the two's complement form, so -2 in a 4-bit
                // field is stored as 0xE. readFromXByte's sign correction turns that back into -2.
                long shiftedValue = ( longValue & objectMask ) << ( bitNumber - startBit );
                fillObjectBytesInXByteArray( new byte[] { (byte) shiftedValue, (byte) ( shiftedValue >> 8 ), (byte) ( shiftedValue >> 16 ), (byte) ( shiftedValue >> 24 ),
                        (byte) ( shiftedValue >> 32 ), (byte) ( shiftedValue >> 40 ), (byte) ( shiftedValue >> 48 ), (byte) ( shiftedValue >> 56 ) }, bitNumber, bitCount );
            }
            break;

        case TypeCode.USINT:
        case TypeCode.UINT:
        case TypeCode.UDINT: // unsigned values
            {
                Long longValue = (Long) object;
                clearValueInXByteArray( bitNumber, bitCount, TYPE_IS_LONG );
                // Unsigned values are packed exactly like signed ones; values wider than bitCount
                // lose their upper bits through the mask.
                long shiftedValue = ( longValue & objectMask ) << ( bitNumber - startBit );
                fillObjectBytesInXByteArray( new byte[] { (byte) shiftedValue, (byte) ( shiftedValue >> 8 ), (byte) ( shiftedValue >> 16 ), (byte) ( shiftedValue >> 24 ),
                        (byte) ( shiftedValue >> 32 ), (byte) ( shiftedValue >> 40 ), (byte) ( shiftedValue >> 48 ), (byte) ( shiftedValue >> 56 ) }, bitNumber, bitCount );
            }
            break;

        // Unsupported type codes write nothing, leaving the field's bits at 0.
        default:
            break;
        }
    }

    /**
     * clearValueInXByteArray
     * 
     * @param bitNumber,
     *            bitNumber starting from 0
     * @param bitCount,
     *            bit number to clear
     * @param typeCode
     *            (1 or 2)
     */
    private void clearValueInXByteArray( int bitNumber, int bitCount, int typeCode )
    {

        // Clears the field's bits in the record while keeping the neighbouring bits that share its
        // first and last bytes.
        int startByte = bitNumber / 8;

        // clear value in xByte
        byte[] clearBytes;
        long xByteMask = createObjectMask( bitCount );
        // After the inversion, ones sit above the field width; shifting by the in-byte offset then
        // opens zeros at exactly the field's position.
        xByteMask = ~xByteMask; // fill all upper bits with 1
        // keep the bits below the start bit
        xByteMask = xByteMask << ( bitNumber - startByte*8 );
        // Adds ones below the field start. For bit 4, width 8: ~0xFF shifted left 4 is ...F000,
        // plus 0xF gives ...F00F, which clears bits 4..11 only.
        xByteMask = xByteMask + ( ( (long) 0x1 << ( bitNumber - startByte*8 ) ) - 1 );

        switch( typeCode )
        {
        case TYPE_IS_INTEGER:
            // The mask is split little-endian to line up with the record bytes starting at
            // startByte.
            clearBytes = new byte[] { (byte) xByteMask, (byte) ( xByteMask >> 8 ), (byte) ( xByteMask >> 16 ), (byte) ( xByteMask >> 24 ) };
            break;

        case TYPE_IS_LONG:
            clearBytes = new byte[] { (byte) xByteMask, (byte) ( xByteMask >> 8 ), (byte) ( xByteMask >> 16 ), (byte) ( xByteMask >> 24 ),
                    (byte) ( xByteMask >> 32 ), (byte) ( xByteMask >> 40 ), (byte) ( xByteMask >> 48 ), (byte) ( xByteMask >> 56 ) };
            break;

        default:
            clearBytes = null;
            // Only the two class constants are legal here; anything else is a programming error
            // reported with its value.
            throw new RuntimeException( "illegal typecode: " + typeCode );
        }

        // The mask is computed first, but nothing is touched when no record is prepared.
        if( m_localXByteArray == null )
            return;

        int stopByte = ( bitNumber + bitCount - 1 ) / 8;

        // The loop covers exactly the bytes the field spans, the same range
        // fillObjectBytesInXByteArray uses.
        for( int i=startByte;i<stopByte+1;i++ )
        {
            m_localXByteArray[i] = (byte) ( m_localXByteArray[i] & clearBytes[i - startByte] );
        }
    }

    /**
     * getXObjectBytes
     * 
     * @param bitNumber,
     *            bitNumber starting from 0
     * @param bitCount,
     *            bit number
     * @return byte[], byte array
     */
    private byte[] getXObjectBytes( final int bitNumber, final int bitCount )
    {
        // Returns a copy of the record bytes that the field overlaps, or null when no record is
        // prepared, which readFromXByte turns into an exception.
        if( m_localXByteArray == null )
            return null;
        // generate byte array
        int startByte = bitNumber / 8;
        // The last bit of the field decides the last byte: bit 4 with width 8 ends at bit 11, so
        // stopByte is 1 and two bytes are copied.
        int stopByte = ( bitNumber + bitCount -1) / 8;

        byte[] xObject = new byte[( stopByte - startByte ) + 1];

        for( int i=0;i<xObject.length;i++ )
        {
            xObject[i] = m_localXByteArray[i + startByte];
        }
        return xObject;
    }

    /**
     * fillObjectBytesInXByteArray
     * 
     * @param bytes
     *            , to fill in data
     * @param bitNumber
     *            , bitNumber starting from 0
     * @param exponent
     *            , bit number
     */
    private void fillObjectBytesInXByteArray( byte[] bytes, int bitNumber, int exponent )
    {
        // ORs the field bytes into the record. It assumes the target bits were already cleared and
        // that bytes[0] belongs to startByte.
        if( m_localXByteArray == null )
            return;
        if( bytes == null )
            return;

        int startByte = bitNumber / 8;
        int stopByte = ( bitNumber + exponent -1 ) / 8;

        // Only startByte through stopByte are written; elements of bytes beyond that range are
        // ignored.
        for( int i=startByte;i<stopByte+1;i++ )
        {
            m_localXByteArray[i] = (byte) ( m_localXByteArray[i] | bytes[i - startByte] );
        }
    }

    /**
     * fromStringType
     * 
     * @param String
     *            , String to convert
     * @return byte[], byte array representing the string
     */
    private byte[] fromStringType( String value, Charset charSet )
    {
        // Encodes with the caller's charset and then checks every resulting byte, so the check
        // applies to the bytes on the wire rather than to the Java characters.
        byte[] buffer = value.getBytes( charSet );
        byte ret = 0;
        // check invalid ascii characters
        for( int i=0;i<buffer.length;i++ )
        {
            ret = buffer[i];
            // Java bytes are signed, so every byte from 0x80 to 0xFF is negative and fails the <
            // 32 test. Only 0x20..0x7F pass, and a newline (10) or UTF-8 'ä' (0xC3 0xA4) is
            // rejected.
            if( ( ret < 32 ) || ( ret > 127 ) )
            {
                throw new IllegalArgumentException( "Illegal value: "+value );
            }
        }
        return buffer;
    }
    
    /**
     * Decodes length raw bytes with the given charset; malformed sequences are replaced by the
     * charset's replacement text rather than raising an error.
     */
    private String toStringType( final byte[] buffer, int byteOffset, int length, Charset charSet ) throws ArrayIndexOutOfBoundsException
    {
        if( buffer.length < length )
        {
            throw new ArrayIndexOutOfBoundsException();
        }
        try
        {
            return new String( buffer, byteOffset, length, charSet );
        }
        finally
        {
        	// Done in finally so the consumed count is recorded even when decoding throws.
        	m_countBytesUsed = length;
        }
    }
    
    /**
     * createObjectMask
     * 
     * @param exponent
     *            , number of low bits set in the mask
     * @return long
     */
    private long createObjectMask( final int exponent )
    {
        // Builds a mask with the low exponent bits set: 5 gives 0x1F, 0 gives 0, and 64 or more
        // gives all ones.
        long mask = 0L;
        for( int i=0;i<exponent;i++ )
        {
            mask = mask << 1;
            mask += 1;
        }
        return mask;
    }

    /**
     * getLowerPartAsAscii
     * 
     * @return byte
     */
    private byte getLowerPartAsAscii( final byte dataByte )
    {
        // Maps the low nibble to '0'..'9' or 'A'..'F'; 0x3C yields 'C'.
        int result = dataByte & 0x0F;
        if( ( result >= 0 ) && ( result <= 9 ) )
            result = result + 0x30;
        else
            if( ( result >= 10 ) && ( result <= 15 ) )
                result = result + 0x37;
        return (byte) result;
    }

    /**
     * getUpperPartAsAscii
     * 
     * @return byte
     */
    private byte getUpperPartAsAscii( final byte dataByte )
    {
        // Masking with 0xF0 before the shift drops the sign extension, so a negative byte such as
        // 0xAB still yields 10 and then 'A'.
        int result = (byte) ( ( dataByte & 0xF0 ) >> 4 );
        if( ( result >= 0 ) && ( result <= 9 ) )
            result = result + 0x30;
        else
            if( ( result >= 10 ) && ( result <= 15 ) )
                result = result + 0x37;
        return (byte) result;
    }

    /**
     * getByteFromAscii
     * 
     * @param c,
     *            from 0..9, A..F, a..f
     * @return byte
     */
    private byte getByteFromAscii( final byte c )
    {
        // Accepts both upper and lower case hex digits. Any other character decodes as 0 without
        // an error, so malformed input yields a wrong value rather than an exception.
        byte bytes = 0x00;

        if( ( c >= 0x30 ) && ( c <= 0x39 ) )
        {
            bytes = (byte) ( c - 0x30 );
        }
        else
            if( ( c >= 0x41 ) && ( c <= 0x46 ) )
            {
                bytes = (byte) ( c - 0x37 );
            }
            else
                if( ( c >= 0x61 ) && ( c <= 0x66 ) )
                {
                    bytes = (byte) ( c - 0x57 );
                }
        return bytes;
    }

    @Override
    public Object getSync() {
        // Returns the monitor that the synchronized methods lock on. A caller that holds it can
        // run a decode and the following getBytesUsed without another thread changing the count in
        // between.
        return this;
    }

}
