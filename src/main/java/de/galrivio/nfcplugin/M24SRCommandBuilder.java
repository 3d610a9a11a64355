/*
 * Builds the raw byte arrays sent to an M24SR tag: select commands for the NDEF application and
 * file, reads and updates of binary data at a 16-bit offset, and the length header of the NDEF
 * file. Commands with data share the layout class, instruction, P1, P2, data length, data,
 * assembled by createCommand; read commands instead end in the number of bytes expected back.
 */
package de.galrivio.nfcplugin;

class M24SRCommandBuilder {

    private static byte CLA_LAST_COMMAND                 = 0x00;
    private static byte CLA_EXTENDED_READ_BINARY         = (byte) 0xA2;
    private static byte INS_SELECT                       = (byte) 0xA4;
    private static byte P1_SELECT_BY_DF_NAME             = (byte) 0x04;
    private static byte P2_SELECT_FIRST_FILE_FCI_TEMPLATE = (byte) 0x00;
    private static byte P1_SELECT_EF_DF_MF               = (byte) 0x00;
    private static byte P2_SELECT_FIRST_FILE_NO_RESPONSE = (byte) 0x0C;
    private static byte INS_READ_BINARY                  = (byte) 0xB0;
    private static byte INS_UPDATE_BINARY                = (byte) 0xD6;

    /**
     * Build the ndef length header for the Ndef file
     * @param length length of the Ndef message
     * @return 2 byte array representing the length of the Ndef message
     */
    static byte[] getNdefLengthHeader(int length) {
        byte[] rawLengthHeader = new byte[2];

        // Big-endian, and only the low 16 bits are kept: 300 becomes 0x01, 0x2C.
        rawLengthHeader[0] = (byte) ((length & 0xFF00) >> 8);
        rawLengthHeader[1] = (byte) (length & 0xFF);

        return rawLengthHeader;
    }

    /**
     * Generate a byte array containing the command to select the Application "NDEF Select Tag"
     */
    static byte[] getSelectNdefTagApplication() {
        return createCommand(CLA_LAST_COMMAND,
                M24SRCommandBuilder.INS_SELECT,
                M24SRCommandBuilder.P1_SELECT_BY_DF_NAME,
                M24SRCommandBuilder.P2_SELECT_FIRST_FILE_FCI_TEMPLATE,
                new byte[]{(byte)0xD2,(byte)0x76,(byte)0x00,(byte)0x00,(byte)0x85,(byte)0x01,(byte)0x01});
    }

    /**
     * Generate a byte array containing the command to select the NDEF file.
     */
    static byte[] getSelectNdef() {
        return createCommand(CLA_LAST_COMMAND,
                M24SRCommandBuilder.INS_SELECT,
                M24SRCommandBuilder.P1_SELECT_EF_DF_MF,
                M24SRCommandBuilder.P2_SELECT_FIRST_FILE_NO_RESPONSE,
                new byte[]{(byte)0x00,(byte)0x01});
    }

    static byte[] getReadBinary(boolean extendedRead, int offset, int bytesToRead) {
        // Five bytes and no data; the offset is split big-endian over P1 and P2, and the last byte
        // keeps only the low 8 bits of bytesToRead, so 256 becomes 0. The class byte switches to
        // the extended value when extendedRead is set.
        return new byte[]{(extendedRead ? CLA_EXTENDED_READ_BINARY : CLA_LAST_COMMAND),
                M24SRCommandBuilder.INS_READ_BINARY,
                (byte) ((offset & 0xFF00) >> 8),
                (byte) (offset & 0xFF),
                (byte) (bytesToRead & 0xFF)};
    }

    static byte[] getUpdateBinary(int offset, byte[] data) {
        return createCommand(CLA_LAST_COMMAND,
                M24SRCommandBuilder.INS_UPDATE_BINARY,
                (byte) ((offset & 0xFF00) >> 8),
                (byte) (offset & 0xFF),
                data);
    }

    static byte[] getReadNdefLength() {
        // Reads the two-byte length header at the very start of the NDEF file.
        return getReadBinary(false, 0, 2);
    }

    static byte[] getDeselectCommand() {
        return new byte[]{(byte)0xC2};
    }

    static byte[] getTerminator() {
        return new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
    }

    private static byte[] createCommand(byte classByte, byte instruction, byte param1, byte param2, byte[] data) {
        byte[] command = new byte[5 + data.length];

        command[0] = classByte;
        command[1] = instruction;
        command[2] = param1;
        command[3] = param2;
        // Only the low 8 bits are stored, so the encoded length matches the data only up to 255
        // bytes; an empty array gives a five-byte command with length 0.
        command[4] = (byte) (data.length & 0xFF);

        System.arraycopy(data, 0, command, 5, data.length);

        return command;
    }
}
