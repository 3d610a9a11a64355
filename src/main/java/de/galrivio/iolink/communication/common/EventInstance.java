package de.galrivio.iolink.communication.common;

/**
 * Representation of an EventInstance, the source of an event.
 */
public enum EventInstance {
    /**
     * Unknown
     */
    UNKNOWN,
    /**
     * Physical layer
     */
    PHYSICAL_LAYER,
    /**
     * Data link layer
     */
    DATA_LINK,
    /**
     * Application layer
     */
    APPLICATION_LAYER,
    /**
     * Application (application specific)
     */
    APPLICATION,
    /**
     * Reserved
     */
    RESERVED;

    /**
     * Returns the event instance.
     * 
     * @param nativeEventInstance
     *            The value to be converted, 0 to 7.
     * @return The corresponding {@link EventInstance} constant. The reserved values 5 to 7 give
     *         {@link #RESERVED}.
     */
    public static EventInstance fromNative(int nativeEventInstance) {
        switch (nativeEventInstance & 0x07) {
        case 0x01:
            return PHYSICAL_LAYER;
        case 0x02:
            return DATA_LINK;
        case 0x03:
            return APPLICATION_LAYER;
        case 0x04:
            return APPLICATION;
        case 0x00:
            return UNKNOWN;
        default:
            return RESERVED;
        }
    }

    /**
     * Relies on the declaration order matching fromNative: UNKNOWN=0 ... APPLICATION=4, RESERVED=5.
     */
    public int toNative() {
        return ordinal();
    }
}
