/*
 * Converts between Java values and their COLA2 byte encodings: fixed-size basic types in a
 * configurable byte order, arrays of values packed bit by bit (XBYTE), and strings. All
 * conversions reuse one byte-array output stream and one input stream, each wrapped for both byte
 * orders, so the public methods are synchronized on the instance. Read methods record the number
 * of bytes they consumed in shared state, which the caller collects through getBytesUsed. XBYTE
 * packing serializes each value big-endian, reverses it to least-significant-byte first and copies
 * its low bits into one BitSet. Unpacking runs the same steps backwards, adding sign extension.
 */
package de.galrivio.sopas.serializer.trafo;

import com.google.common.io.LittleEndianDataInputStream;
import com.google.common.io.LittleEndianDataOutputStream;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.util.BitSet;

/**
 * Implementation of ILegacyTransformer2 using the COLA2 protocol
 */
final class Cola2Transformer implements ILegacyTransformer2
{
    /**
     * Pool of ByteBuffer scratch objects; each one taken with getObject is returned with putObject
     * in a finally block.
     */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);
    
    /**
     * Byte order for basic types; the private overloads replace it with big-endian when their
     * bigEndian flag is true.
     */
    private final TransformerFactory.ByteOrder m_byteOrder;
    
    /* reusable objects */
    private ByteArrayOutputStream m_bos;
    private XByteArrayInputStream m_bis;
    /**
     * Both output wrappers write into m_bos and both input wrappers read from m_bis, so each call
     * picks the wrapper for the byte order it needs while sharing one stream.
     */
    private DataOutput m_dos4LittleEndian;
    private DataInput m_dis4LittleEndian;
    private DataOutput m_dos;
    private DataInput m_dis;

    
    /**
     * Bytes consumed by the last read; it is null again once getBytesUsed has collected it.
     */
    private Integer m_cntBytesUsed;

    public Cola2Transformer(TransformerFactory.ByteOrder byteOrder) {
        m_byteOrder = byteOrder;
        
        /* initialize io-objects */
        m_bos = new ByteArrayOutputStream();
        m_bis = new XByteArrayInputStream();
        m_dos4LittleEndian = new LittleEndianDataOutputStream(m_bos);
        m_dis4LittleEndian = new LittleEndianDataInputStream(m_bis);
        m_dos = new DataOutputStream(m_bos);
        m_dis = new DataInputStream(m_bis);
    }
    
    public Cola2Transformer() {
        this(TransformerFactory.ByteOrder.LITTLE_ENDIAN);
    }
    
    /**
     * Decodes with the configured byte order.
     */
    public synchronized Object toBasicType(ByteBuffer buffer, int offset,
            int valueType) throws ArrayIndexOutOfBoundsException
    {
    	return toBasicType(buffer, offset, valueType, false);
    }

    private Object toBasicType(ByteBuffer buffer, int offset,
            int valueType, boolean bigEndian) throws ArrayIndexOutOfBoundsException
    {
        /* initialize result and # of used bytes */
        Object result = null;
        // Set before decoding so getBytesUsed reports the type's fixed size; for an unknown type
        // it becomes -1 and the switch then throws.
        m_cntBytesUsed = calcBytesUsed(valueType);
        
        /* initialize input stream */
    	m_bis.replaceBuffer(buffer, offset);
    	
        try {
            switch (valueType)
            {
            case TypeCode.VOID: /* void */
                result = null; /* void types are transferred as null */
                break;
    
            case TypeCode.BOOL: /* bool */
                result =  m_dis.readBoolean();
                break;
    
            case TypeCode.SINT: /* int8 */
                result =  m_dis.readByte();
                break;
    
            case TypeCode.INT: /* int16 */
                result =  (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readShort() : m_dis.readShort();
                break;
    
            case TypeCode.DINT: /* int32 */
                result =  (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readInt() : m_dis.readInt();
                break;
    
            case TypeCode.LINT: /* int64 */
                result =  (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readLong() : m_dis.readLong();
                break;
    
            case TypeCode.USINT: /* uint8 */
            case TypeCode.ENUM8:
                // Widened to short so the unsigned range 0..255 is kept.
                result =  (short)m_dis.readUnsignedByte();
                break;
    
            case TypeCode.UINT: /* uint16 */
            case TypeCode.ENUM16:
                result =  (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readUnsignedShort() : m_dis.readUnsignedShort();
                break;
    
            case TypeCode.UDINT: /* uint32 */
                long uint32 = (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readInt() : m_dis.readInt();
                
                /* store signed values in range 0...2^32-1 */
                if (uint32 < 0) {
                    // Example: the bytes FF FF FF FF read as int -1 and become 4294967295.
                    uint32 = uint32 & 0xFFFFFFFFL;
                }
                result =  uint32;
                break;
    
            case TypeCode.ULINT: /* uint64 */
                // Index 0 stays zero as a sign byte, so BigInteger reads the eight bytes as
                // non-negative and all-FF bytes give 2^64-1. In little-endian order the first byte
                // read is the least significant one and goes to index 8.
                byte [] uint64Bytes = new byte[9];        
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    for (int i = 8; i >= 1; i--) {
                        uint64Bytes[i] = m_dis.readByte();
                    }
                }
                else {
                    for (int i = 1; i <= 8; i++) {
                        uint64Bytes[i] = m_dis.readByte();
                    }
                }
                result =  new BigInteger(uint64Bytes);
                break;
    
            case TypeCode.REAL: /* float32 */
                result =  (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readFloat() : m_dis.readFloat();
                break;
    
            case TypeCode.LREAL: /* double64 */
                result =  (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) ?
                    m_dis4LittleEndian.readDouble() : m_dis.readDouble();
                break;
    
            default:
                throw new IllegalArgumentException("Unknown type");
            }
        } catch (EOFException e) {
            // Running past the end of the input is reported as an index error. Other IO errors are
            // printed and null is returned.
            throw new ArrayIndexOutOfBoundsException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
	

    public synchronized int getBytesUsed()
    {
        // Each read must be matched by one call here. A second call without a new read fails the
        // assertion, because the count has been cleared.
        Assert.evalAssertion(m_cntBytesUsed != null);
        int cntBytesUsed = m_cntBytesUsed.intValue(); 
        m_cntBytesUsed = null;
        return cntBytesUsed;
    }

    
    public synchronized void fromBasicType(ByteBuffer buffer, Object value,
            int valueType)
    {
        // Encodes with the configured byte order and appends the bytes to buffer; the bytes-used
        // count is left unchanged.
        fromBasicType(buffer, value, valueType, false);
    }
        
    private void fromBasicType(ByteBuffer buffer, Object value,
                               int valueType, boolean bigEndian)
    {
        /* reset stream */
        m_bos.reset();

        try {
            switch (valueType)
            {
            case TypeCode.VOID: /* void */
                // Nothing is written, so an empty array is appended.
                break;
    
            case TypeCode.BOOL: /* bool */
                m_dos.writeBoolean(((Boolean)value).booleanValue());
                break;
    
            case TypeCode.SINT: /* int8 */
            case TypeCode.USINT: /* uint8 */
            case TypeCode.ENUM8:
                // Only the low eight bits of the value are written, so signed and unsigned bytes
                // share one path.
                m_dos.writeByte(((Number)value).intValue());
                break;
    
            case TypeCode.INT: /* int16 */
            case TypeCode.UINT: /* uint16 */
            case TypeCode.ENUM16:
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    m_dos4LittleEndian.writeShort(((Number)value).intValue());
                } else {
                    m_dos.writeShort(((Number)value).intValue());
                }
                break;
    
            case TypeCode.DINT: /* int32 */
            case TypeCode.UDINT: /* uint32 */
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    m_dos4LittleEndian.writeInt(((Number)value).intValue());
                } else {
                    m_dos.writeInt(((Number)value).intValue());
                }
                break;
    
            case TypeCode.LINT: /* int64 */
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    m_dos4LittleEndian.writeLong(((Number)value).longValue());
                } else {
                    m_dos.writeLong(((Number)value).longValue());
                }
                break;
    
            case TypeCode.ULINT: /* uint64 */
                // toByteArray is big-endian and minimal, and values of 2^63 or more get a leading
                // zero sign byte that makes nine bytes; offset skips it. Example: 258 gives [01,
                // 02], copied to intBytes[6] and intBytes[7] with zeros before them.
                byte [] intBytesTemp = ((BigInteger)value).toByteArray(); 
                int offset = 0;
                if (intBytesTemp.length > 8) {
                    offset = 1;
                }
                byte [] intBytes = new byte[8];
                for (int i = 8 - intBytesTemp.length + offset; i <= 7; i++) {
                    intBytes[i] = intBytesTemp[i - (8 - intBytesTemp.length)];
                }
                // Little-endian output writes the right-aligned big-endian bytes in reverse order.
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    for (int i = 7; i >= 0; i--) {
                        m_dos.writeByte(intBytes[i]);
                    }
                }
                else {
                    for (int i = 0; i <= 7; i++) {
                        m_dos.writeByte(intBytes[i]);
                    }                
                }
                break;
    
            case TypeCode.REAL: /* float32 */
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    m_dos4LittleEndian.writeFloat(((Number)value).floatValue());
                } else {
                    m_dos.writeFloat(((Number)value).floatValue());
                }
                break;
    
            case TypeCode.LREAL: /* double64 */
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !bigEndian) {
                    m_dos4LittleEndian.writeDouble(((Number)value).doubleValue());
                } else {
                    m_dos.writeDouble(((Number)value).doubleValue());
                }
                break;
    
            default:
                throw new IllegalArgumentException("Unknown type");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Discards any partly written bytes so nothing from the failed value is appended.
            m_bos.reset();
        }
        
        /* append byte stream to result buffer */
        buffer.append(m_bos.toByteArray());
    }

    
    /* Cola 2 treats XBYTE arrays as follows: 
     * - the bytes of each value are swapped (smallest byte at index 0)
     * - the bits of all values are packed one after another
     */
    public synchronized void fromXByteType(ByteBuffer buffer, Object[] values,
            int[] valueTypes, int[] widths)
    {
        // The three arrays must be non-null and of equal length; otherwise an index error is
        // thrown.
        if(values != null && valueTypes != null && widths != null && 
     	   valueTypes.length == values.length && widths.length == values.length) {
    	   
	       int bitsTotal = 0;
	       for (int i = 0; i < widths.length; i++) {
	           bitsTotal += widths[i];
	       }
	    
	       BitSet bitsAll = new BitSet(bitsTotal);
	       
	       /* swap value-bytes */
	       int offset = 0;
	       ByteBuffer byteBufTemp = (ByteBuffer)RECYCLE_BIN.getObject();
	       try {
	           for (int i = 0; i < values.length; i++) {
	               byteBufTemp.reset();
	               // Serialized big-endian and then reversed, so byte 0 holds the least
	               // significant bits, which the bit copy takes first.
	               fromBasicType(byteBufTemp, values[i], valueTypes[i], true);
	               invertBytes(byteBufTemp);
	               // Whole bytes are copied, so bits beyond widths[i] may be set past offset. The
	               // next value overwrites them, and the final packing stops at bitsTotal.
	               // Example: widths 3 and 5 with values 5 and 2 pack into the single byte 0x15.
	               bytebufferToBitset(byteBufTemp, bitsAll, 0, offset, widths[i]);        
	               offset += widths[i];       
	           }
	       } finally {
	           RECYCLE_BIN.putObject(byteBufTemp);
	       }
	       
	       /* write collected bits to result buffer */
	       bitsetToBytebuffer(bitsAll, buffer, 0, bitsTotal);
    	}else {
    		throw new ArrayIndexOutOfBoundsException("invalid input data");
    	}
    }
    
    private static void invertBytes(ByteBuffer bb)
    {
        // Empty or single-byte buffers are already their own reversal.
        if (bb.getSize() <= 1) {
            return;
        }
        
        ByteBuffer byteBufTemp = (ByteBuffer)RECYCLE_BIN.getObject();
        try {
            /* invert bytes */
            for (int i = bb.getSize()-1; i >= 0; i--) {
                byteBufTemp.append(bb.getByteAt(i));
            }
            bb.reset();
            bb.append(byteBufTemp);
        } finally {
            RECYCLE_BIN.putObject(byteBufTemp);
        }
    }
    
    private static void bitsetToBytebuffer(BitSet bs, ByteBuffer bb, int offset, int length)
    {
        for (int i = 0; i < length; i=i+8) {
            int bitsPerByte = 8;
            // The last byte may be partial: length 11 yields one full byte and then one byte of 3
            // bits, with its upper bits zero.
            if ((bitsPerByte-1) + i >= length) {
                bitsPerByte = length - i;
            }
            
            int byteReverse = 0;
            for (int j = 0; j < bitsPerByte; j++) {
                if (bs.get(j + i + offset)) {
                    // Bit j of the output byte is bit offset+i+j of the set, so the lowest bit
                    // index lands in the least significant bit.
                    byteReverse |= 1 << j;    
                }
            }     
            bb.append((byte)(byteReverse));
        }    
    }

    private static void bytebufferToBitset(ByteBuffer bb, BitSet bs,
            int offsetInByte, int offsetInBit, int length)
    {
        for (int i = 0; i < length; i=i+8) {
            // Reads ceil(length/8) bytes starting at byte offsetInByte, and bit j of each byte
            // goes to index offsetInBit+i+j.
            int byteTemp = bb.getByteAt(i/8 + offsetInByte);
            for (int j = 0; j < 8; j++) {
                bs.set(offsetInBit + i + j, (byteTemp>>j & 1) == 1);
            }
        }
    }

    
    public synchronized Object[] toXByteType(ByteBuffer inputBuffer, int offset,
            int[] valueTypes, int[] widths) throws ArrayIndexOutOfBoundsException
    {
        // Rejects null arguments, a negative offset, an empty buffer and mismatched array lengths.
        if ((inputBuffer == null) || valueTypes == null || widths == null ||
              offset < 0 || inputBuffer.getSize() < 1 || valueTypes.length != widths.length ) {
            throw new ArrayIndexOutOfBoundsException("invalid input data");
        }

        /* write contents of ByteBuffer to BitSet */
        int bitsTotal = 0;
        for (int i = 0; i < widths.length; i++) {
            bitsTotal += widths[i];
        }
        BitSet bitsAll = new BitSet(bitsTotal); // false initialized
        // The packed data is read from byte offset, and each value then takes its widths[i] bits
        // in order.
        bytebufferToBitset(inputBuffer, bitsAll, offset, 0, bitsTotal);
        
        int count = widths.length;
        Object [] result = new Object[count];

        int bitsStart = 0;
        for (int i = 0; i < count; i++) {
            int bitsPerValue = widths[i];
            
            ByteBuffer byteBufTemp = (ByteBuffer)RECYCLE_BIN.getObject();
            try {
                // Extracts the value's bits least-significant byte first, sign-extends signed
                // types to their full size, reverses to big-endian and decodes with the bigEndian
                // flag. Each decode overwrites m_cntBytesUsed.
                bitsetToBytebuffer(bitsAll, byteBufTemp, bitsStart, bitsPerValue);
                
                /* extend value-bytes regarding following rules:
                 * - sign-bit is used to generate new bits at byte-length template */
                expand(byteBufTemp, valueTypes[i], widths[i]);
                
                /* swap byte according to widths, the most significant byte is at index 0 */
                invertBytes(byteBufTemp);
        
                /* create value and increase bit-offset */
                result[i] = toBasicType(byteBufTemp, 0, valueTypes[i], true);
                bitsStart += widths[i]; 
                
            } finally {
                RECYCLE_BIN.putObject(byteBufTemp);
            }
        }

        // Replaces the per-value counts with the packed size rounded up to whole bytes, so 11 bits
        // report 2.
        m_cntBytesUsed = (bitsTotal+7) / 8;
        return result;
    }
    
    private static void expand(ByteBuffer byteBuffer, int valueType, int usedBits)
    {
        /* signed integer types */
        boolean isSigned =
            valueType == TypeCode.SINT
            || valueType == TypeCode.INT
            || valueType == TypeCode.DINT
            || valueType == TypeCode.LINT;
        
        // Tests the highest used bit in the last, most significant byte; for 3 bits that is bit 2
        // of the byte.
        boolean isMsb =
            ((byteBuffer.getByteAt(byteBuffer.getSize()-1) >> ((usedBits-1)%8)) & 0x1) == 1;// highest used bit
        
        boolean isMsbSet = isSigned && isMsb;
        
        // Example: an SINT of width 3 with bits 101 gives byte 0x05, and the mask ~(0xFF >> 5)
        // sets bits 3..7, giving 0xFD, which is -3. A width that is a multiple of 8 needs no fill
        // inside the byte.
        if (isMsbSet && usedBits%8 > 0) {
        	ByteBuffer byteBufTemp = (ByteBuffer)RECYCLE_BIN.getObject();
            try {
                byteBufTemp.append(byteBuffer, 0, byteBuffer.getSize()-1);
                byteBufTemp.append((byte)(~(0xFF >> (8 - (usedBits % 8))) | byteBuffer.getByteAt(byteBuffer.getSize()-1)));
                byteBuffer.reset();
                byteBuffer.append(byteBufTemp);
            } finally {
                RECYCLE_BIN.putObject(byteBufTemp);
            }
        }
        // Pads to the type's full byte size, using 0xFF for negative signed values and zero
        // otherwise. An INT of width 3 holding -3 thus becomes FD FF before reversal.
        for(int i = byteBuffer.getSize(); i < calcBytesUsed(valueType); i++) {
        	byte val = 0;
        	if(isMsbSet) {
        		val = (byte)0xFF;
        	}
            byteBuffer.append(val);
        }
    }

    
    public synchronized void fromStringType(final ByteBuffer buffer, final String value,
            final boolean swap, final Charset charset)
    {
        // The swap flag is not used; the string's encoded bytes are appended unchanged with no
        // length prefix.
        buffer.append(value.getBytes(charset));
    }
    
    public synchronized String toStringType(final ByteBuffer buffer, final int offset,
            final int length, final boolean swap, final Charset charset)
    {
        byte [] stringBytes = new byte[length];
        buffer.copyInto(stringBytes, offset, 0, length);
        try {
            return new String(stringBytes, charset);
        } finally {
            // Recorded in finally, so the count is set even when building the String throws.
            m_cntBytesUsed = length;
        }
    }
    
    public TransformerFactory.ByteOrder getByteOrder()
    {
    	return m_byteOrder;
    }
    
    /**
     * Returns the fixed encoded size in bytes, or -1 for a type code not listed.
     */
    static int calcBytesUsed(int valueType)
    {
        int cntBytesUsed;
        switch (valueType) {
        case TypeCode.VOID: /* void */
            cntBytesUsed = 0;
            break;
        case TypeCode.BOOL: /* bool */
        case TypeCode.SINT: /* int8 */
        case TypeCode.USINT: /* uint8 */
        case TypeCode.ENUM8:
            cntBytesUsed = 1;
            break;
        case TypeCode.INT: /* int16 */
        case TypeCode.UINT: /* uint16 */
        case TypeCode.ENUM16:
            cntBytesUsed = 2;
            break;
        case TypeCode.DINT: /* int32 */
        case TypeCode.UDINT: /* uint32 */
        case TypeCode.REAL: /* float32 */
            cntBytesUsed = 4;
            break;
        case TypeCode.LINT: /* int64 */
        case TypeCode.ULINT: /* uint64 */
        case TypeCode.LREAL: /* double64 */
            cntBytesUsed = 8;
            break;
        default:
            cntBytesUsed = -1;
        }
        return cntBytesUsed;
    }

	/**
	 * Returns the monitor that the synchronized methods lock, so callers can hold it across
	 * several calls such as a read and its getBytesUsed.
	 */
	public Object getSync() {
		return this;
	}
}
