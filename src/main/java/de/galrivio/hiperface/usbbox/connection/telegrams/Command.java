/*
 * Builds outgoing telegrams byte by byte. Each factory starts a Command with the broadcast address
 * and a command byte, then chains private append calls that add parameter bytes. After every
 * append, the XOR checksum of all bytes so far is rewritten into the slot just past the last byte,
 * so a finished Command carries a current checksum without a separate finishing step.
 * isSameCommand pairs a Command with a Response by command byte and, for internal commands, by
 * sub-command byte.
 */
package de.galrivio.hiperface.usbbox.connection.telegrams;

import de.galrivio.hiperface.usbbox.common.UsbBaudRate;
import de.galrivio.hiperface.usbbox.common.UsbUtils;
import de.galrivio.sopas.serializer.trafo.PackedAccess;

/**
 * Telegram for sending
 */
public class Command extends Telegram {
    /**
     * Sent as byte 0 of the telegrams that init(int) and the internal helpers build, so getAddress
     * yields 0x1f (31) for them.
     */
    private static final byte BROADCAST_ADDRESS = (byte)0xff;
    /**
     * Each prebuilt command is one shared instance; since every append overload is private,
     * callers cannot add bytes to it. READ_ERROR is ff 50 with checksum 0xaf, so getSize returns
     * 3.
     */
    public static final Command READ_ERROR = init(0x50);
    public static final Command READ_SERIAL_VERSION = init(0x56);
    public static final Command READ_ZPW_ELECTRICAL_MECHANICAL = init(0x9c);
    public static final Command READ_ICLY = init(0x92).append(0x21);
    public static final Command READ_POS = init(0x42);
    public static final Command SET_ZERO = init(0x99).append((byte)0x69);
    public static final Command ENCODER_RESET = init(0x53);
    public static final Command SET_FACTORY_SETTINGS = init(0x6f).append((byte)0x69);
    public static final Command READ_CW_CCW = init(0x5c);
    
    /**
     * Takes the bytes as given, with no address prepended; the checksum is still appended.
     */
    public static Command init(byte[] data) {
        return new Command().append(data);
    }
    
    public static Command init(int commandByte) {
        return new Command().append(BROADCAST_ADDRESS).append(commandByte);
    }
    
    /**
     * Internal write of type 0: bytes ff 41 00, then e4 for 9600 or e8 for 115200 baud, then 69.
     * NONE is rejected with IllegalArgumentException.
     */
    public static Command initEnterInternal(UsbBaudRate baudRate) {
        int baudRateCode;
        switch (baudRate) {
            case _9600:
                baudRateCode = 0xe4;
                break;
            case _115200:
                baudRateCode = 0xe8;
                break;
            default:
                throw new IllegalArgumentException("Activation not supported for " + baudRate.getBaudRate() + " Baud");
        }
        return initInternalWrite(0).append((byte)baudRateCode).append(0x69);
    }
    
    /**
     * Each of address, offset and size keeps only its low 8 bits through append(int), so an
     * address of 0x123 is sent as 0x23. The result is ff 40 10 addr offset size 69.
     */
    public static Command initReadInternalData(int address, int offset, int size) {
        return initInternalRead(0x10).append(address).append(offset).append(size).append(0x69);
    }
    
    /**
     * The length byte is data.length cut to 8 bits, and the payload follows the 69 byte.
     */
    public static Command initWriteInternalData(int address, int offset, byte[] data) {
        return initInternalWrite(0x10).append(address).append(offset).append(data.length).append(0x69).append(data);
    }
    
    public static Command initWriteElectricalZeroPulseWidth(int zpw) {
        return init(0x98).append(zpw&0xff).append(0x69);
    }
    
    /**
     * The value is packed as 16 bits into a two-byte buffer by PackedAccess before being appended;
     * position (32 bits, 4 bytes) and resolution (24 bits, 3 bytes) are built the same way.
     */
    public static Command initWriteMechanicalZeroPulseWidth(int zpw) {
        byte[] pair = new byte[2];
        PackedAccess pa = PackedAccess.init(pair, false).setValue(0, 16, zpw, false);
        return init(0x9b).append(pa.getBuffer()).append(0x69);
    }
    
    public static Command initWritePosition(long position, byte direction) {
        byte[] position_bytes = new byte[4];
        PackedAccess data = PackedAccess.init(position_bytes, false).setValue(0, 32, position, false);
        
        return init(0x43).append(data.getBuffer()).append(direction);
    }
    
    public static Command initWriteElectricalInterface(byte mode) {
        return init(0x97).append(mode).append(0x69);
    }
    
    public static Command initSetCwCCw(byte mode) {
        return init(0x5d).append(mode).append(0x55);
    }
    
    public static Command initWriteResolution(int resolution) {
        byte[] res = new byte[3];
        PackedAccess data = PackedAccess.init(res, false).setValue(0, 24, resolution, false);
        return init(0x96).append(data.getBuffer()).append(0x69);
    }
    
    /**
     * Sends ff e1 01 0a 69, then three zero bytes and the type byte.
     */
    public static Command initDoFactoryReset(byte type) {
        byte[] b = new byte[] { 0, 0, 0, type };
        return init(0xe1).append(0x01).append(0x0a).append(0x69).append(b);
    }
    
    public static Command initReadScalingParameters(byte set) {
        return init(0xe0).append(0x01).append(set).append(0x69);
    }
    
    public static Command initWriteScalingParameters(byte set, byte[] data) {
        return init(0xe1).append(0x01).append(set).append(0x69).append(data);
    }
    
    // INTERNAL RW helper
    
    private static Command initInternalRead(int type) {
        return new Command().append(BROADCAST_ADDRESS).append(0x40).append(type);
    }
    
    private static Command initInternalWrite(int type) {
        return new Command().append(BROADCAST_ADDRESS).append(0x41).append(type);
    }
    
    /**
     * Must use super.getSize(), because the overridden getSize already adds one and would place
     * the checksum a byte too far. Growing the size first makes setSize allocate room for the
     * checksum slot.
     */
    private void updateChecksum() {
        int size = super.getSize();
        setSize(size+1);
        // XOR of bytes 0 to size-1; for ff 50 this is 0xaf.
        getData()[size] = UsbUtils.calculateChecksum(getData(), 0, size);
        // Shrinking the size leaves the checksum byte in the array, since setSize never discards
        // storage; the overridden getSize counts it again.
        setSize(size); // set actual size = size without checksum
    }
    
    /**
     * Keeps only the low 8 bits, so values above 0xff wrap.
     */
    private Command append(int b) {
        return append(asByte(b));
    }
    
    private Command append(byte b) {
        int size = super.getSize();
        setSize(size + 1);
        getData()[size] = b;
        updateChecksum();
        return this;
    }
    
    /**
     * Copies length bytes from b, starting at offset, to just after the current end, then
     * refreshes the checksum once for the whole block.
     */
    private Command append(byte[] b, int offset, int length) {
        int size = super.getSize();
        setSize(size + length);
        System.arraycopy(b, offset, getData(), size, length);
        updateChecksum();
        return this;
    }
    
    private Command append(byte[] b) {
        append(b, 0, b.length);
        return this;
    }
    
    private static byte asByte(int x) {
        return (byte)(x & 0xff);
    }
    
    /**
     * True when the command byte has its high bit clear, as with 0x42 or 0x50. Commands such as
     * 0x92 or 0x9c already use that bit, so their responses are matched without masking it.
     */
    public boolean supportsErrorBit() {
        return (getData()[1] & 0x80) == 0;
    }
    
    // Overrides
    
    @Override
    public int getSize() {
        // Counts the checksum byte kept after the data, so an ff 50 telegram reports 3.
        return super.getSize()+1; // add checksum
    }
    
    /**
     * Made public so callers can read the bytes. The array can be longer than getSize(), because
     * capacity grows in 16-byte blocks.
     */
    @Override
    public byte[] getData() {
        return super.getData();
    }
    
    // Logic methods
    
    /** Determines whether this telegram reads the status of the last command */
    public boolean isReadStatusCommand() {
        // getCommand drops the high bit, so both 0x50 and 0xd0 match.
        return getCommand() == 0x50;
    }
    
    /**
     * Determines whether a specified response telegram contains the response to this Command telegram
     * 
     * @param rsp an {@link Response} telegram with the same address, possibly containing a status message
     * @return true if this command and response are related, false otherwise
     */
    public boolean isSameCommand(Response rsp) {
        // Without error-bit support, the command bytes must match exactly, high bit included.
        if (!supportsErrorBit()) {
            return getData()[1] == rsp.getData()[1];
        }
        // The response's high bit is masked off, so a reply 0xc2 to command 0x42 still matches
        // even with its error bit set.
        if (getData()[1] != (rsp.getData()[1] & 0x7f)) {
            return false;
        }
        // Internal commands 0x40 and 0x41 share a command byte across sub-commands, so the byte at
        // index 2 (such as 0x00 or 0x10) must match too.
        if (isInternalCommand()) { // compare internal command
            return getInternalCommand() == rsp.getInternalCommand();
        }
        return true;
    }
}
