package de.galrivio.iolink.tmg.v2;

/**
 * Values for the result of a sensor query.
 * 
 */
public enum SensorStatus
{
    UNKNOWN_STATE(0x00),
    SENSOR_IN_PREOPERATE(0x80),
    SENSOR_IN_OPERATE(0xFF);

    /**
     * Value type that is passed through JNI boundary.
     */
    private final int m_nativeValue;

    /**
     * Constructor with the native value.
     * 
     * @param nativeValue
     *            value type that is passed through JNI boundary
     */
    private SensorStatus(int nativeValue)
    {
        m_nativeValue = nativeValue;
    }

    /**
     * Get the value representation for the JNI boundary.
     * 
     * @return the value for JNI calls
     */
    public int toNative()
    {
        return m_nativeValue;
    }

    /**
     * Convert a SensorStatus code into its enum.
     * 
     * @param nativeValue
     *            value as returned from a JNI call
     * @return status device status as enum value
     * @throws TmgException
     *             a TMG error
     */
    public static SensorStatus fromNative(int nativeValue)
            throws TmgException
    {
        // Linear match over all constants. Only 0x00, 0x80 and 0xFF are accepted, and 0x00 maps to
        // UNKNOWN_STATE explicitly.
        for (SensorStatus status : SensorStatus.values())
        {
            if (status.toNative() == nativeValue)
            {
                return status;
            }
        }

        // Any other value, for example 0x81, throws instead of falling back to UNKNOWN_STATE. The
        // exception then carries the JNI_ERROR code.
        String message = String.format("Unknown Value from driver: %d is not a supported SensorStatus.", nativeValue);
        throw new TmgException(message);
    }

}
