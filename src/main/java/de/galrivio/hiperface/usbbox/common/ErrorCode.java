package de.galrivio.hiperface.usbbox.common;

/**
 * COLA error codes
 */
public enum ErrorCode {
    /** Not used, status field is set to 0 on success */
    OK(0),
    /**
     * A <b>sRI</b> request / <b>sMN</b> command / <b>sAI</b> request was received for a method/command/variable without read access level.
     */
    METHODIN_ACCESSDENIED(1),
    /** <b>sMN</b> with invalid index */
    METHODIN_UNKNOWNINDEX(2),
    /** <b>sRI</b> with invalid index */
    VARIABLE_UNKNOWNINDEX(3),
    /** The condition of <b>sRI</b> was true, when the variable was to be read */
    LOCALCONDITIONFAILED(4),
    /** Error while some consistency check of passed data was done */
    INVALID_DATA(5),
    /** No more detailed error can be returned */
    UNKNOWN_ERROR(6),
    /** <b>Bounds checked</b> access or n fixed size command has too many arguments */
    BUFFER_OVERFLOW(7),
    /** <b>Bounds checked</b> access or n fixed size command has too few arguments */
    BUFFER_UNDERFLOW(8),
    /** Each access of <b>traditional</b> CoLa requires a hard determination of datatypes. This error code is used when an unknown/ unsupported type is found */
    ERROR_UNKNOWN_TYPE(9),
    /** <b>sWN</b> with wrong access level */
    VARIABLE_WRITE_ACCESSDENIED(10),
    /** cmd for the nameserver has not been identified */
    UNKNOWN_CMD_FOR_NAMESERVER(11),
    /** cmd for the telegram body has not been identified */
    UNKNOWN_COLA_COMMAND(12),
    /** The server is not able to handle another methodINvoke request */
    METHODIN_SERVER_BUSY(13),
    /** Access to socket via index which was out of bounds */
    FLEX_OUT_OF_BOUNDS(14),
    /** <b>sEN</b> with invalid index */
    EVENTREG_UNKNOWNINDEX(15),
    /** When response byte needs to be flipped (-> <b>A</b>dvanced <b>C</b>o <b>L</b>a) <b>Byte Value</b>s could be > 0x30 so this could overflow -> Inject this error code */
    COLA_A_VALUE_OVERFLOW(16),
    /** A Cola Advanced server can only handle <b>Byte Value</b> character, so cancel for other types of <b>Command String</b>s */
    COLA_A_INVALID_CHARACTER(17),
    /** OSAI is configured, but no message specified to send */
    OSAI_NO_MESSAGE(18),
    /** OSAI is used, but no answer message was described */
    OSAI_NO_ANSWER_MESSAGE(19),
    /** An internal error occured */
    INTERNAL(20);
    
    /**
     * This is the value carried in the COLA status field, not the ordinal. The values happen to
     * run 0 to 20 in declaration order, but lookups should match on this number so that reordering
     * the constants cannot change the mapping.
     */
    private final int m_errorCode;
    
    private ErrorCode(int errorCode) {
        this.m_errorCode = errorCode;
    }
    
    /**
     * The COLA status code.
     * 
     * @return the COLA error code
     */
    public int getErrorCode() {
        // Zero means success. Any value above zero is a device error, the kind
        // ErrorResponseException reports.
        return m_errorCode;
    }
}
