/*
 * Converts single values, bit-packed value groups and strings between Java objects and bytes held
 * in a ByteBuffer. Single values go through a reused byte output stream or input stream, each
 * wrapped by both a big-endian and a little-endian data stream, and each call picks one by the
 * configured byte order. Bit-packed groups reuse the single-value path with big-endian forced,
 * reverse the bytes so the least significant comes first, and move the bits through a BitSet.
 * Reads record how many bytes they consumed in m_cntBytesUsed, which getBytesUsed hands out once.
 * All public conversions synchronize on the instance, which getSync also returns.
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
 * This class encapsulate the functionality to convert values between the Java internal presentation
 * and the 'IOLink' or B-Koda presentation.
 * These methods are non-static because they modify some internal state.
 */

final class ColaBTransformer implements ILegacyTransformer2 {

    /** raw access to pooled {@link ByteBuffer}s */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);
    
    /** the number of bytes used for the last transformation */
    private Integer m_cntBytesUsed;
    /** byte order of this instance */
    private final TransformerFactory.ByteOrder m_byteOrder;
    
    /** the working byte array output stream */
    private ByteArrayOutputStream m_bos;
    /** the working byte array input stream */
    private XByteArrayInputStream m_bis;
    /** Data output stream for little endianness */
    private DataOutput m_dos4LittleEndian;
    /** Data input stream for little endianness */
    private DataInput m_dis4LittleEndian;
    /** Data output stream for big endianness */
    private DataOutput m_dos;
    /** Data input stream for big endianness */
    private DataInput m_dis;

    /**
     * default constructor.<br>
     * Creates an instance with BIG-ENDIAN byte order
     */
    public ColaBTransformer() {
        this(TransformerFactory.ByteOrder.BIG_ENDIAN);
    }

    /**
     * constructor.<br>
     * creates a new instance for a given byte order;
     * 
     * @param byteOrder a value of enum {@link TransformerFactory.ByteOrder ByteOrder}
     */
    public ColaBTransformer(TransformerFactory.ByteOrder byteOrder) {

        m_byteOrder = byteOrder;
        // All four data streams wrap this m_bos and m_bis, so whichever byte order a call uses,
        // its bytes go to or come from the one shared stream.
        m_bos = new ByteArrayOutputStream();
        m_bis = new XByteArrayInputStream();
        m_dos4LittleEndian = new LittleEndianDataOutputStream(m_bos);
        m_dis4LittleEndian = new LittleEndianDataInputStream(m_bis);
        m_dos = new DataOutputStream(m_bos);
        m_dis = new DataInputStream(m_bis);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized Object toBasicType(ByteBuffer buffer, int pos,
            int basicTypeId) throws ArrayIndexOutOfBoundsException {
        
        // The public path uses the configured byte order; only the bit-packed decoding forces
        // big-endian.
        return toBasicType(buffer, pos, basicTypeId, false);
    }

    /** converts bytes into a basic type; {@code forceBigEndian} ignores the configured byte order */
    private Object toBasicType(ByteBuffer buffer, int pos, int basicTypeId, boolean forceBigEndian) throws ArrayIndexOutOfBoundsException {

        Object ret = null;
        // The byte count is fixed by the type, not by what is read, and is stored before reading:
        // 0 for VOID, and -1 for an unknown id just before the default case throws.
        m_cntBytesUsed = calcBytesUsed(basicTypeId);

        // Re-targets the shared input stream at the buffer and position; both data inputs read
        // through it, so one call serves either byte order.
        m_bis.replaceBuffer(buffer, pos);

        try {
            switch (basicTypeId) {
            case TypeCode.VOID:
                break;
            case TypeCode.BOOL: // BOOLEAN
                ret = m_dis.readBoolean();
                break;
            case TypeCode.SINT: // SINT / INT8
                ret = m_dis.readByte();
                break;
            case TypeCode.INT: // INT / INT16
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    ret = m_dis4LittleEndian.readShort();
                } else {
                    ret = m_dis.readShort();
                }
                break;
            case TypeCode.DINT: // DINT / INT32
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    ret = m_dis4LittleEndian.readInt();
                } else {
                    ret = m_dis.readInt();
                }
                break;
            case TypeCode.LINT: // LONG / INT64
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    ret = m_dis4LittleEndian.readLong();
                } else {
                    ret = m_dis.readLong();
                }
                break;
            case TypeCode.USINT: // USINT / UINT8
            case TypeCode.ENUM8:
                // The unsigned byte 0..255 is boxed as a Short because a Byte cannot hold it; e.g.
                // 0xC8 gives 200.
                int buf = m_dis.readUnsignedByte();
                ret = (short) buf;
                break;
            case TypeCode.UINT: // UINT / UINT16
            case TypeCode.ENUM16:
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    ret = m_dis4LittleEndian.readUnsignedShort();
                } else {
                    ret = m_dis.readUnsignedShort();
                }
                break;
            case TypeCode.UDINT: // UDINT / UINT32
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    buf = m_dis4LittleEndian.readInt();
                } else {
                    buf = m_dis.readInt();
                }
                // Widens to long and masks away the sign extension; e.g. bytes FF FF FF FE read as
                // -2 and give 4294967294.
                ret = buf < 0 ? (long) buf & 0x00000000ffffffffL : (long) buf;
                break;
            case TypeCode.ULINT: // ULONG / UINT64
                // Nine bytes with bytes[0] left zero keep the BigInteger positive, so FF×8 gives
                // 2^64-1 rather than -1. Little-endian reads fill from bytes[8] down to bytes[1],
                // so the first byte read becomes the least significant.
                byte[] bytes = new byte[9];
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    for (int i = 8; i >= 1; i--) {
                        bytes[i] = m_dis.readByte();
                    }
                } else {
                    for (int i = 1; i <= 8; i++) {
                        bytes[i] = m_dis.readByte();
                    }

                }
                ret = new BigInteger(bytes);
                break;
            case TypeCode.REAL: // REAL
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    ret = m_dis4LittleEndian.readFloat();
                } else {
                    ret = m_dis.readFloat();
                }
                break;
            case TypeCode.LREAL: // LREAL
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    ret = m_dis4LittleEndian.readDouble();
                } else {
                    ret = m_dis.readDouble();
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown type");
            }
        } catch (EOFException ex) {
            // Running past the end of the buffer surfaces as the declared
            // ArrayIndexOutOfBoundsException; other IO errors are printed and the method returns
            // null.
            throw new ArrayIndexOutOfBoundsException(ex.getMessage());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized int getBytesUsed() {

        // Each count can be taken once: it is cleared after reading, so a second call without a
        // new read fails the assertion. fromBasicType and fromStringType do not set it.
        Assert.evalAssertion(m_cntBytesUsed != null);
        final int result = m_cntBytesUsed;
        m_cntBytesUsed = null;
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void fromBasicType(ByteBuffer buffer, Object value, int basicTypeId) {
        
        fromBasicType(buffer, value, basicTypeId, false);
    }

    /** converts a basic type into bytes; {@code forceBigEndian} ignores the configured byte order */
    private void fromBasicType(ByteBuffer buffer, Object value, int basicTypeId, boolean forceBigEndian) {

        // Clears the previous call's output so only this value's bytes are appended.
        m_bos.reset();
        
        try {
            switch (basicTypeId) {
            case TypeCode.VOID:
                break;
            case TypeCode.BOOL: // BOOLEAN
                final Boolean boolVal = (Boolean) value;
                m_dos.writeBoolean(boolVal);
                break;
            case TypeCode.SINT: // SINT / INT8
            case TypeCode.USINT: // USINT / UINT8
            case TypeCode.ENUM8:
                // Signed and unsigned 8-bit values share this write because only the low 8 bits
                // are kept; e.g. 200 and -56 both become 0xC8.
                m_dos.writeByte(((Number) value).intValue());
                break;
            case TypeCode.INT: // INT / INT16
            case TypeCode.UINT: // UINT / UINT16
            case TypeCode.ENUM16:
                // Only the low 16 bits are written, so 65535 and -1 both give FF FF.
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    m_dos4LittleEndian.writeShort(((Number) value).intValue());
                } else {
                    m_dos.writeShort(((Number) value).intValue());
                }
                break;
            case TypeCode.DINT: // DINT / INT32
            case TypeCode.UDINT: // UDINT / UINT32
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    m_dos4LittleEndian.writeInt(((Number) value).intValue());
                } else {
                    m_dos.writeInt(((Number) value).intValue());
                }
                break;
            case TypeCode.LINT: // LONG / INT64
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    m_dos4LittleEndian.writeLong(((Number) value).longValue());
                } else {
                    m_dos.writeLong(((Number) value).longValue());
                }
                break;
            case TypeCode.ULINT: // ULONG / UINT64
                final BigInteger bl = (BigInteger) value;
                // toByteArray is big-endian and minimal; values of 2^63 and above get a leading
                // 0x00 sign byte, making nine bytes, which startRead skips. The rest is
                // right-aligned into eight bytes: for 1, bytes is [01], startWrite is 7 and
                // writeBytes[7] is 1; for 2^64-1, bytes is [00 FF×8], startWrite is 0 and
                // writeBytes[i] is bytes[i+1].
                byte[] bytes = bl.toByteArray();
                byte[] writeBytes = new byte[8];
                boolean moreThanBytes = bytes.length > 8;
                int startRead = moreThanBytes ? 1 : 0;
                int startWrite = 8 - (bytes.length - startRead);

                for (int i = startWrite; i <= 7; i++) {
                    writeBytes[i] = bytes[i - (8 - bytes.length)];
                }

                // Little-endian emits the eight bytes in reverse, one by one, through the
                // big-endian stream.
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    for (int i = 7; i >= 0; i--) {
                        m_dos.writeByte(writeBytes[i]);
                    }
                } else {
                    for (int i = 0; i <= 7; i++) {
                        m_dos.writeByte(writeBytes[i]);
                    }

                }
                break;
            case TypeCode.REAL: // REAL
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    m_dos4LittleEndian.writeFloat(((Number) value).floatValue());
                } else {
                    m_dos.writeFloat(((Number) value).floatValue());
                }
                break;
            case TypeCode.LREAL: // LREAL
                if (m_byteOrder == TransformerFactory.ByteOrder.LITTLE_ENDIAN && !forceBigEndian) {
                    m_dos4LittleEndian.writeDouble(((Number) value).doubleValue());
                } else {
                    m_dos.writeDouble(((Number) value).doubleValue());
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown type");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Partial output is dropped, so an empty array is appended after an IO error.
            m_bos.reset();
        }
        // VOID also appends nothing, since no bytes were written.
        buffer.append(m_bos.toByteArray());
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void fromXByteType(ByteBuffer buffer, Object[] values, int[] basicTypeIds,
            int[] bitWidths) {

        // All three arrays must exist and have the same length; any violation is reported as
        // ArrayIndexOutOfBoundsException.
        if (values == null || basicTypeIds == null || bitWidths == null || basicTypeIds.length != values.length
                || bitWidths.length != values.length) {
            throw new ArrayIndexOutOfBoundsException("invalid input data");
        }

        int cntTotalBits = 0;
        for (int i = 0; i < bitWidths.length; i++) {
            cntTotalBits += bitWidths[i];
        }

        BitSet bs = new BitSet(cntTotalBits);
        // One pooled buffer is reused for every value and returned in finally, even when a
        // conversion throws.
        ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject();

        try {
            for (int i = 0, bsOffset = 0; i < values.length; i++) {

                tmp.reset();
                // Each value is encoded big-endian, then reversed so its least significant byte
                // comes first, matching the LSB-first bit order of bytebufferToBitset.
                fromBasicType(tmp, values[i], basicTypeIds[i], true);
                invertBytes(tmp);
                // Whole bytes are copied, so up to 7 bits past this value's width spill into the
                // next slot; processing in ascending offsets lets the next value overwrite them,
                // and bits past cntTotalBits are never emitted. E.g. widths 3 and 5: value 0 fills
                // bits 0-7, value 1 then rewrites bits 3-10, and one byte is output.
                bytebufferToBitset(tmp, bs, 0, bsOffset, bitWidths[i]);
    
                bsOffset += bitWidths[i];
            }
        } finally {
            
            RECYCLE_BIN.putObject(tmp);
        }
        
        // Emits ceil(cntTotalBits/8) bytes; e.g. 12 bits give 2 bytes, with the top 4 bits of the
        // second zero.
        bitsetToBytebuffer(bs, buffer, 0, cntTotalBits);
    }

    /** reverse the order of all bytes in a {@link ByteBuffer} */
    private static void invertBytes(ByteBuffer buffer) {
        
        // Zero or one byte reads the same in either order.
        if (buffer.getSize() <= 1) {
            
            return;
        }

        final ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject();
        
        try {
            // Copies back to front into a pooled buffer, then replaces the content; e.g. 12 34 56
            // becomes 56 34 12.
            for (int j = buffer.getSize() - 1; j >= 0; j--) {
                tmp.append(buffer.getByteAt(j));
            }
            buffer.reset();
            buffer.append(tmp);
            
        } finally {

            RECYCLE_BIN.putObject(tmp);
        }
    }

    /** convert a range of a {@link BitSet} to bytes, least significant bit first */
    private static void bitsetToBytebuffer(BitSet bitset, ByteBuffer buffer, int bitsetPos, int bitsetLen) {
        
        // Bit n of the range goes to bit n%8 of output byte n/8; a final partial byte keeps its
        // unused high bits zero.
        for (int intPos = 0; intPos < bitsetLen; intPos += 8) {
            
            byte bits = (byte) 0;

            for (int bitPos = 0; bitPos < 8; bitPos++) {
                
                if (intPos + bitPos < bitsetLen) {
                                                           
                    byte val = bitset.get(bitsetPos + intPos + bitPos) ? (byte) (1 << bitPos) : (byte) 0;
                    bits = (byte) (bits | val);
                } else
                    break;

            }
            buffer.append(bits);
        }
    }

    /** convert a {@link ByteBuffer} to a {@link BitSet} */
    private static void bytebufferToBitset(ByteBuffer buffer,
            BitSet bitset, int bufferPos, int bitsetPos, int bitsetLen) {
    
        // Reads ceil(bitsetLen/8) bytes from bufferPos and always stores all 8 bits of each, so a
        // width that is not a multiple of 8 writes up to 7 bits past bitsetPos+bitsetLen.
        for (int intPos = 0; intPos < bitsetLen; intPos += 8) {
            
            final byte current = buffer.getByteAt(intPos / 8 + bufferPos);

            for (int bitPos = 0; bitPos < 8; bitPos++) {

                final boolean val = ((current >> bitPos) & 1) == 1;
                bitset.set(bitsetPos + intPos + bitPos, val);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized Object[] toXByteType(ByteBuffer buffer, int pos, int[] basicTypeIds, int[] bitWidths)
            throws ArrayIndexOutOfBoundsException {

        // Rejects null arrays, a negative position, an empty buffer and mismatched lengths; the
        // length of bitWidths sets the number of results.
        if (buffer == null || basicTypeIds == null || bitWidths == null || pos < 0 || buffer.getSize() < 1
                || basicTypeIds.length != bitWidths.length) {
                
            throw new ArrayIndexOutOfBoundsException("invalid input data");
        }

        int cntTotalBits = 0;
        for (int i = 0; i < bitWidths.length; i++) {
            cntTotalBits += bitWidths[i];
        }

        final BitSet bs = new BitSet(cntTotalBits);
        // Unpacks every byte the group covers, starting at pos, into one BitSet indexed from 0.
        bytebufferToBitset(buffer, bs, pos, 0, cntTotalBits);

        final Object[] result = new Object[bitWidths.length];

        for (int i = 0, offset = 0; i < bitWidths.length; i++) {

            final ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject();
            
            try {
                // Each field's bits are packed LSB-first into bytes, sign-extended and padded to
                // the type's width, reversed to big-endian and decoded with big-endian forced,
                // undoing fromXByteType.
                bitsetToBytebuffer(bs, tmp, offset, bitWidths[i]);
                expand(tmp, basicTypeIds[i], bitWidths[i]);
                invertBytes(tmp);
                // This also sets m_cntBytesUsed to the single type's width, which the group total
                // below replaces.
                result[i] = toBasicType(tmp, 0, basicTypeIds[i], true);
                
                offset += bitWidths[i];
                
            } finally {
                
                RECYCLE_BIN.putObject(tmp);
            }
        }

        // Rounds up to whole bytes; e.g. 12 bits give (12+7)/8 = 2.
        cntTotalBits += 7;  
        m_cntBytesUsed = cntTotalBits / 8;
        return result;
    }

    /** sign-extends a value of the given bit width and pads it to the byte width of its type */
    private static void expand(ByteBuffer buffer, int baseTypeId, int bitWidth) {
        
        // Only SINT, INT, DINT and LINT are sign-extended; all other types are zero-padded.
        final boolean isSigned = baseTypeId == TypeCode.SINT || baseTypeId == TypeCode.INT || baseTypeId == TypeCode.DINT || baseTypeId == TypeCode.LINT;

        // With LSB-first packing the last byte holds the most significant bits, and bit
        // (bitWidth-1)%8 of it is the field's top bit; e.g. width 12 looks at bit 3 of byte 1.
        final int signBit = (buffer.getByteAt(buffer.getSize() - 1) >> ((bitWidth - 1) % 8)) & 1;
        final boolean sign = isSigned && signBit == 1;

        // A width that is a multiple of 8 already fills its top byte, so only a partial top byte
        // needs its high bits set.
        if (sign && bitWidth % 8 > 0 ) {

            final ByteBuffer tmp = (ByteBuffer) RECYCLE_BIN.getObject();
            
            try {
                tmp.append(buffer, 0, buffer.getSize() - 1);
                // ~(0xFF >> (8 - bitWidth%8)) sets the bits above the field: for a 5-bit SINT 0x1A
                // the mask is 0xE0 and the byte becomes 0xFA, i.e. -6 (26-32).
                tmp.append((byte) (~(0xFF >> (8 - (bitWidth % 8))) | buffer.getByteAt(buffer.getSize() - 1)));
                
                buffer.reset();
                buffer.append(tmp);
                
            } finally {
                
                RECYCLE_BIN.putObject(tmp);
            }
        }

        final int byteWidth = calcBytesUsed(baseTypeId);

        // Pads with 0xFF for negative values and 0x00 otherwise up to the type's byte count; e.g.
        // that -6 as a DINT grows from FA to FA FF FF FF, reversed later to FF FF FF FA. A width
        // of -1 adds nothing.
        for (int i = buffer.getSize(); i < byteWidth; i++) {
            final byte fill = sign ? (byte) -1 : (byte) 0;
            buffer.append(fill);
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void fromStringType(ByteBuffer buffer, String value, boolean endianessIndependent, Charset encoding) {
        
        // Only the encoded bytes are appended, with no length prefix or terminator, and
        // m_cntBytesUsed is left unchanged.
        buffer.append(value.getBytes(encoding));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String toStringType(ByteBuffer buffer, int pos, int encodingWidth, boolean endianessIndependent, Charset readEncoding) {
        
        // encodingWidth is a byte count, not a character count: that many bytes are copied from
        // pos and decoded with readEncoding.
        final byte[] buf = new byte[encodingWidth];
        buffer.copyInto(buf, pos, 0, encodingWidth);

        try {
            return new String(buf, readEncoding);
        } finally {
            // Set in finally so the byte count is recorded even when decoding throws.
            m_cntBytesUsed = (encodingWidth);
        }
    }

    public TransformerFactory.ByteOrder getByteOrder() {

        return m_byteOrder;
    }

    /**
     * get the number bytes used by a given type
     * 
     * @param signatur the ID of the type
     * @return the number of bytes used by this type
     */
    static int calcBytesUsed(int signatur) {

        // Fixed width per type id; -1 marks an id with no fixed width, which toBasicType stores
        // just before throwing and expand treats as needing no padding.
        switch (signatur) {
        case TypeCode.BOOL: // BOOL
            return 1;
        case TypeCode.SINT: // SINT / INT8
            return 1;
        case TypeCode.INT: // INT / INT16
            return 2;
        case TypeCode.USINT: // USINT / UINT8
        case TypeCode.ENUM8:
            return 1;
        case TypeCode.UINT: // UINT / UINT16
        case TypeCode.ENUM16:
            return 2;

        case TypeCode.DINT: // DINT / INT32
        case TypeCode.UDINT: // UDINT / UINT32
        case TypeCode.REAL: // REAL
            return 4;
        case TypeCode.LINT: // LONG / INT64
        case TypeCode.ULINT: // ULONG / UINT64
        case TypeCode.LREAL: // LREAL
            return 8;

        case TypeCode.VOID:
            return 0;
        default:
            return -1;
        }
    }

    /** {@inheritDoc} */
    @Override
    public Object getSync() {
        
        // Returns the monitor the synchronized methods use, so holding it across a conversion and
        // getBytesUsed keeps another thread from replacing the count in between.
        return this;
    }
}
