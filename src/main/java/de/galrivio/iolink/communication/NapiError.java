/*
 * Value type for named numeric error codes, with fixed constants and one factory for code pairs
 * received from a device; the private constructor means instances come only from here. Equality
 * and hashing use both name and code, so compare with equals rather than ==, since
 * createIOLErrorCode returns a new instance on each call.
 */
package de.galrivio.iolink.communication;

public class NapiError {
    public static final NapiError OK = new NapiError("OK", 0x0000);

    public static final NapiError METHODIN_ACCESSDENIED = new NapiError("METHODIN_ACCESSDENIED", 0x0001);
    public static final NapiError METHODIN_UNKNOWNINDEX = new NapiError("METHODIN_UNKNOWNINDEX", 0x0002);
    public static final NapiError VARIABLE_UNKNOWNINDEX = new NapiError("VARIABLE_UNKNOWNINDEX", 0x0003);
    public static final NapiError EVENTREG_UNKNOWNINDEX = new NapiError("EVENTREG_UNKNOWNINDEX", 0x000F);

    public static final NapiError IOL_READ_FAILED = new NapiError("IOL_READ_FAILED", 0x0010020);
    public static final NapiError IOL_WRITE_FAILED = new NapiError("IOL_WRITE_FAILED", 0x0010021);
    public static final NapiError IOL_READ_INVALID_SERVICE_RESPONSE = new NapiError("IOL_READ_INVALID_SERVICE_RESPONSE", 0x0010022);
    public static final NapiError IOL_WRITE_INVALID_SERVICE_RESPONSE = new NapiError("IOL_WRITE_INVALID_SERVICE_RESPONSE", 0x0010023);

    public static NapiError createIOLErrorCode(final byte errorCode, final byte additionalCode) {
        // Error code goes to the high byte and additional code to the low byte, each masked to
        // drop sign extension, so 0x80 and 0x11 give 0x8011. The result stays within 0 to 0xFFFF
        // and so never equals the IOL_* constants, whose codes lie above that.
        final int combinedErrorCode = ((errorCode << 8) & 0xFF00) | (additionalCode & 0x00FF);

        // Every derived error has the same name, so two of them differ only by code.
        return new NapiError("IOL_UNKNOWN_ERROR", combinedErrorCode);
    }

    private final String m_name;
    private final int m_errorCode;

    private NapiError(final String name, final int errorCode) {
        m_name = name;
        m_errorCode = errorCode;
    }

    public String getName() {
        return m_name;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + m_errorCode;
        result = prime * result + ((m_name == null) ? 0 : m_name.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final NapiError other = (NapiError) obj;
        if (m_errorCode != other.m_errorCode) {
            return false;
        }

        if (m_name == null) {
            if (other.m_name != null) {
                return false;
            }
        } else if (!m_name.equals(other.m_name)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return m_name;
    }

}
