package de.galrivio.iolink.tmg.v2;

/**
 * Result of an ISDU write request.
 * 
 */
public class WriteRequestResult
{
    /**
     * Error code from ISDU write request result. Encoding see in IO-Link spec.
     */
    private final byte m_errorCode;
    /**
     * Additional error code from ISDU write request result.
     */
    private final byte m_additionalCode;

    /**
     * Codes are stored exactly as received. Java bytes are signed, so values of 0x80 and above
     * read back negative; for example, 0x80 gives -128.
     */
    public WriteRequestResult(byte errorCode, byte additionalCode)
    {
        m_errorCode = errorCode;
        m_additionalCode = additionalCode;
    }

    public byte getErrorCode()
    {
        return m_errorCode;
    }

    public byte getAdditionalCode()
    {
        return m_additionalCode;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
        sb.append(getClass().getSimpleName()).append(" ErrorCode="); //$NON-NLS-1$ //$NON-NLS-2$
        // Printed as signed decimal, so 0x80 appears as -128.
        sb.append(m_errorCode);
        sb.append(", AdditionalCode="); //$NON-NLS-1$
        sb.append(m_additionalCode);
        sb.append("]"); //$NON-NLS-1$        

        return sb.toString();
    }

}
