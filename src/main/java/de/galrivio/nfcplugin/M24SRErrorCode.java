package de.galrivio.nfcplugin;

/**
 * One value per recognised status-word pair. M24SRCommunicator also sets UNKNOWN_ERROR for
 * transport failures.
 */
public enum M24SRErrorCode {
    /**
     * Command completed successfully.
     */
    OK,

    /**
     * Overflow: the selected files' end is exceeded
	 */
    FILE_OVERFLOW,

    /**
     * Premature end of command: Lc field is not correct, or the NDEF message was not
     * sent entirely before expiry of the Ndef_tag_application_timeout_delay
     */
    PREMATURE_EOF,

    /**
     * An operation (e.g. UpdateBinary) requires another password, depending on the EEPROM zone accessed
     */
    PASSWORD_REQUIRED,

    /**
     * Neither write password is correct
     */
    INCORRECT_PASSWORD,

    /**
     * Update failed (e.g. attempt to change a 1 to 0 in UpdateBinary)
     */
    UNSUCCESSFUL_UPDATING,

    /**
     * Command length error: the Lc field and the sent data were not both empty or not equal
     */
    WRONG_LENGTH,

    /**
     * Command incompatible with file structure
     * (Verify CC must be executed with RF Toggle off)
     */
    INCOMPATIBLE_COMMAND,

    /**
     * Security status not satisfied (a previous command (e.g. Verify) must be performed)
     */
    SECURITY_STATUS_NOT_SATISFIED,

    /**
     * Reference data not usable (incorrect NDEF File ID(s), Verify impossible, etc.)
     */
    REFERENCE_DATA_NOT_USABLE,

    /**
     * Incompatible parameters: one of the P1 or P2 parameter values is not correct
     */
    INCOMPATIBLE_PARAMETERS,

    /**
     * File not found since the default NDEF file is selected
     */
    FILE_NOT_FOUND,

    /**
     * File overflow: Lc error
     */
    FILE_OVERFLOW_LC_ERROR,

    /**
     * Incorrect P1 or P2 values: For this command, the file is selected with a Uid
     */
    INCORRECT_P_VALUES,

    /**
     * Not supported: ReadBinary is impossible (NDEF File has not been selected) and the parameter P2 is not equal to 00h or 0Ch
     */
    NOT_SUPPORTED,

    /**
     * Class not supported (CLA must be either 00h or A0h in interindustry space)
     */
    CLASS_NOT_SUPPORTED,

    /**
     * Any occurring error that is not listed in the above list
     */
    UNKNOWN_ERROR;

    /**
     * Takes the status word from the last two bytes, so full data replies can be passed unchanged.
     * A null buffer, or one shorter than two bytes, gives UNKNOWN_ERROR.
     */
    public static M24SRErrorCode generateErrorCode(byte[] statusBuffer){
        if ((statusBuffer==null) || statusBuffer.length < 2){
            return M24SRErrorCode.UNKNOWN_ERROR;
        }
        byte sw1 = statusBuffer[statusBuffer.length - 2];
        byte sw2 = statusBuffer[statusBuffer.length - 1];

        // The (byte) casts are needed because Java bytes are signed. Without them a 0x90 byte
        // (-112) would never equal the int 0x90.
        switch (sw1){
            case (byte)0x90:
                // 0x90 with any SW2 other than 0x00 falls through to UNKNOWN_ERROR.
                if (sw2== (byte)0x00)
                    return M24SRErrorCode.OK;
                break;
            case (byte)0x62:
                if(sw2== (byte)0x80){
                    return M24SRErrorCode.FILE_OVERFLOW;
                }
                if(sw2== (byte)0x82){
                    return M24SRErrorCode.PREMATURE_EOF;
                }
                break;
            case (byte)0x63:
                if(sw2== (byte)0x00) {
                    return M24SRErrorCode.PASSWORD_REQUIRED;
                }

                // 63 C0, 63 C1 and 63 C2 all map to the same code. Any other 63 xx besides 63 00
                // is unknown.
                switch(sw2)
                {
                    case (byte)0xC0:
                        return M24SRErrorCode.INCORRECT_PASSWORD;
                    case (byte)0xC1:
                        return M24SRErrorCode.INCORRECT_PASSWORD;
                    case (byte)0xC2:
                        return M24SRErrorCode.INCORRECT_PASSWORD;
                }
                break;
            case (byte)0x65:
                if(sw2== (byte)0x81){
                    return M24SRErrorCode.UNSUCCESSFUL_UPDATING;
                }
                break;
            case (byte)0x67:
                if(sw2== (byte)0x00) {
                    return M24SRErrorCode.WRONG_LENGTH;
                }
                break;
            case (byte)0x69:
                if(sw2== (byte)0x81){
                    return M24SRErrorCode.INCOMPATIBLE_COMMAND;
                }
                if(sw2== (byte)0x82){
                    return M24SRErrorCode.SECURITY_STATUS_NOT_SATISFIED;
                }
                if(sw2== (byte)0x84){
                    return M24SRErrorCode.REFERENCE_DATA_NOT_USABLE;
                }
                break;
            case (byte)0x6A:
                if(sw2== (byte)0x80){
                    return M24SRErrorCode.INCOMPATIBLE_PARAMETERS;
                }
                if(sw2== (byte)0x82){
                    return M24SRErrorCode.FILE_NOT_FOUND;
                }
                if(sw2== (byte)0x84){
                    return M24SRErrorCode.FILE_OVERFLOW_LC_ERROR;
                }
                if(sw2== (byte)0x86){
                    return M24SRErrorCode.INCORRECT_P_VALUES;
                }
                break;
            case (byte)0x6D:
                if(sw2== (byte)0x00){
                    return M24SRErrorCode.NOT_SUPPORTED;
                }
                break;
            case (byte)0x6E:
                if(sw2== (byte)0x00){
                    return M24SRErrorCode.CLASS_NOT_SUPPORTED;
                }
                break;
        }

        // Any pair not listed above, e.g. 6A 81, ends here.
        return M24SRErrorCode.UNKNOWN_ERROR;
    }
}
