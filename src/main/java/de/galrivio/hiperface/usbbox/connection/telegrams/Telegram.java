/*
 * Holds a telegram as a growable byte array plus a separate logical size, and reads the address,
 * command and internal sub-command from fixed positions. Subclasses resize through setSize and
 * write into the array returned by getData. getSize can be overridden, and getSlice and toString
 * go through it.
 */
package de.galrivio.hiperface.usbbox.connection.telegrams;

import de.galrivio.hiperface.usbbox.common.UsbUtils;

/**
 * Abstract base class for telegrams.
 */
public abstract class Telegram {
    private static final int BLOCK_SIZE = 16;
    
    private byte[] m_data;
    private int m_size;
    
    public Telegram() {
    }
    
    public Telegram(byte[] b) {
        this(b, 0, b.length);
    }
    
    public Telegram(byte[] b, int offset, int length) {
        setSize(length);
        System.arraycopy(b, offset, m_data, 0, length);
    }
    
    public int getSize() {
        return m_size;
    }
    
    /**
     * Capacity is rounded up to a multiple of BLOCK_SIZE and never reduced, so size 17 allocates
     * 32 bytes. Existing bytes are copied over, and bytes past a smaller new size stay in the
     * array.
     */
    protected void setSize(int size) {
        if (m_data == null || m_data.length < size) {
            int newLength = ((size + (BLOCK_SIZE - 1)) / BLOCK_SIZE) * BLOCK_SIZE; // allocate new
            byte[] newData = new byte[newLength];
            
            if (m_data != null) { // copy existing
                System.arraycopy(m_data, 0, newData, 0, m_data.length);
            }
            m_data = newData;
        }
        
        m_size = size;
    }
    
    protected byte[] getData() {
        return m_data;
    }
    
    /**
     * The bounds check uses the possibly overridden getSize, so a Command slice may include its
     * checksum byte.
     */
    protected byte[] getSlice(int offset, int length) {
        if (offset + length > getSize()) {
            throw new IndexOutOfBoundsException();
        }
        byte[] result = new byte[length];
        System.arraycopy(getData(), offset, result, 0, length);
        return result;
    }
    
    public boolean isEmpty() {
        return getSize() == 0;
    }
    
    // Data interpretation
    
    public int getAddress() {
        // Only the low 5 bits form the address, so 0xff reads as 31.
        return getData()[0] & 0x1f;
    }
    
    public int getCommand() {
        return getData()[1] & 0x7f;
    }
    
    /**
     * Compares the raw byte without masking, so 0xc0 and 0xc1 are not treated as internal.
     */
    public boolean isInternalCommand() {
        return (m_data[1] == 0x40 || m_data[1] == 0x41);
    }
    
    public int getInternalCommand() {
        if (!isInternalCommand()) {
            throw new UnsupportedOperationException("This method is only supported for internal commands");
        }
        return getData()[2] & 0xff;
    }
    
    @Override
    public String toString() {
        // Dumps getSize() bytes, which for a Command includes the checksum.
        return UsbUtils.toHexDump(m_data, 0, getSize());
    }
}
