package de.galrivio.hiperface.usbbox.connection.telegrams;

import de.galrivio.hiperface.usbbox.common.UsbUtils;

/**
 * Telegram for receiving
 */
public class Response extends Telegram {
    /**
     * Whether the sent command was echoed before this response. It is only recorded here.
     */
    private final boolean m_hadEcho;
    
    public Response(byte[] b, boolean hadEcho) {
        super(b, 0, b.length);
        
        m_hadEcho = hadEcho;
    }
    
    public Response(byte[] b, int offset, int length, boolean hadEcho) {
        super(b, offset, length);
        
        m_hadEcho = hadEcho;
    }
    
    public boolean hadEcho() {
        return m_hadEcho;
    }
    
    public boolean isErrorBitSet() {
        byte command = getData()[1];
        if ((command & 0x80) == 0) {
            return false;
        }
        return (command & 0x100) != 0;
    }
    
    public int getStatusCodeFor(Command command) {
        // Throws for anything that is not a reply to 50h, so call isStatusResponseFor first.
        if (!isStatusResponseFor(command)) {
            throw new UnsupportedOperationException("Only response for command 50h provides a status code.");
        }
        // Read unsigned, so codes range from 0 to 255.
        return getUByteAt(2);
    }
    
    public int getUByteAt(int index) {
        // Masks to 0..255 so bytes above 0x7f do not come back negative.
        return (getData()[index] & 0xff);
    }
    
    // Overrides
    
    @Override
    public byte[] getData() {
        return super.getData();
    }
    
    @Override
    public byte[] getSlice(int offset, int length) {
        return super.getSlice(offset, length);
    }
    
    // Logic methods
    
    /**
     * Checks if the checksum of this telegram is valid
     * 
     * @return {@code true} if the last byte matches a checksum of this telegram, {@code false} otherwise
     */
    public boolean isChecksumValid() {
        // Unlike Command, the received checksum lies inside getSize(). The size must be at least
        // 1, or the index becomes -1.
        return getData()[getSize()-1] == UsbUtils.calculateChecksum(getData(),
                                                                                0,
                                                                                getSize() - 1);
    }
    
    /** Determines whether this telegram is a status response for the specified command */
    public boolean isStatusResponseFor(Command command) {
        byte com = getData()[1];
        // Clears the error bit only where the command can carry one, so a 0xd0 reply still counts
        // as a status response.
        if (command.supportsErrorBit()) {
            com &= 0x7f;
        }
        return com == 0x50;
    }
}
