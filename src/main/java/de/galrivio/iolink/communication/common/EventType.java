package de.galrivio.iolink.communication.common;

/**
 * Representation of an EventType.
 */
public enum EventType {
    /**
     * Reserved
     */
    RESERVED,
    /**
     * The native value for an Information
     */
    INFORMATION,
    /**
     * The native value for a Warning
     */
    WARNING,
    /**
     * The native value for an Error that appeared
     */
    ERROR;

    /**
     * Returns the event type.
     * 
     * @param nativeEventType
     *            The value to be converted. May be one of
     *            <ul>
     *            <li>{@link #INFORMATION}</li>
     *            <li>{@link #WARNING}</li>
     *            <li>{@link #ERROR}</li>
     *            <li>{@link #RESERVED}</li>
     *            </ul>
     * @return The corresponding {@link EventType} constant. If a value that
     *         cannot be mapped is passed, {@link #RESERVED} is returned.
     */
    public static EventType fromNative(int nativeEventType) {
        // Masks to two bits like EventMode, so out-of-range input still yields a constant.
        switch (nativeEventType & 0x03) {
        case 0x01:
            return INFORMATION;
        case 0x02:
            return WARNING;
        case 0x03:
            return ERROR;
        default:
            return RESERVED;
        }
    }

    /**
     * Relies on the declaration order matching fromNative: RESERVED=0, INFORMATION=1, WARNING=2,
     * ERROR=3.
     */
    public int toNative() {
        return ordinal();
    }
}
