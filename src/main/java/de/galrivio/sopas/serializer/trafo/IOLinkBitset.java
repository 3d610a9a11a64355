package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * A {@link BitSet} like data structure fixed to 8 bit borders.
 * I.e. the data stream is made of byte only!
 * 
 * It's backed by an <b> byte[] </b> which maintains the correct Endianess. 
 * 
 */
final class IOLinkBitset {

    private final byte[] m_data;

    /**
     * Constructor.
     * 
     * @param width the amount of bits to maintain, must be a multiple of 8
     */
    IOLinkBitset(int width) {

        // width must be a multiple of 8, e.g. 12 is rejected and 16 gives two bytes.
        if (getBitIdx(width) != 0) {
            throw new IllegalArgumentException("Width must be a multiple of 8");
        }
        
        m_data = new byte[getByteIdx(width)];
    }
    
    boolean get(int idx) {
        return ((m_data[getByteIdx(idx)] >> getBitIdx(idx)) & 1) != 0; 
    }
    
    void set(int idx, boolean value) {
        // The bit is cleared before the OR, so set overwrites an existing 1 as well as a 0.
        byte mask = (byte) ~(1 << getBitIdx(idx));
        m_data[getByteIdx(idx)] &= mask;
        m_data[getByteIdx(idx)] |= (value ? 1 : 0) << getBitIdx(idx);
    }
    
    /**
     * m_data[0] holds bits 0..7 but is last in the buffer. appendTo writes the same order back, so
     * the two round-trip.
     */
    void readFrom(ByteBuffer buf, int pos) { /* inverse byte order */ 
        for (int i = m_data.length- 1; i >= 0; i--) {
            m_data[i] = buf.getByteAt(pos + m_data.length - (i + 1));
        }
    }

    void appendTo(ByteBuffer buf) { /* inverse byte order */
        for (int i = m_data.length- 1; i >= 0; i--) {
            buf.append(m_data[i]);
        }
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        for (int i = m_data.length- 1; i >= 0; i--) {
            sb.append(Integer.toHexString((m_data[i] & 0xf0) >> 4));
            sb.append(Integer.toHexString(m_data[i] & 0x0f));
            if (i > 0) sb.append(' ');
        }

        return sb.toString();
    }
    
    private int getBitIdx(int idx) {
        return idx & 0x07;
    }

    private int getByteIdx(int idx) {
        return idx >> 3;
    }
}
