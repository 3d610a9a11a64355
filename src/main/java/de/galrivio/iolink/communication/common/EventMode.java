package de.galrivio.iolink.communication.common;

/**
 * Representation of an EventMode.
 */
public enum EventMode {
    /**
     * Reserved
     */
    RESERVED,
    /**
     * The native value for an Event that appears only once (flanking)
     */
    EVENT_SINGLE_SHOT,
    /**
     * The native value for an Event that disappeared
     */
    EVENT_DISSAPPEARS,
    /**
     * The native value for an Event that appeared
     */
    EVENT_APPEARS;

    /**
     * Returns the event mode.
     * 
     * @param nativeEventMode
     *            The value to be converted. May be one of
     *            <ul>
     *            <li>{@link #EVENT_SINGLE_SHOT}</li>
     *            <li>{@link #EVENT_DISSAPPEARS}</li>
     *            <li>{@link #EVENT_APPEARS}</li>
     *            <li>{@link #RESERVED}</li>
     *            </ul>
     * @return The corresponding {@link EventMode} constant. If a value that
     *         cannot be mapped is passed, {@link #RESERVED} is returned.
     */
    public static EventMode fromNative(int nativeEventMode) {
        // Only the low two bits are used, so any int maps to a constant and nothing is ever
        // thrown.
        switch (nativeEventMode & 0x03) {
        case 0x01:
            return EVENT_SINGLE_SHOT;
        case 0x02:
            return EVENT_DISSAPPEARS;
        case 0x03:
            return EVENT_APPEARS;
        default:
            return RESERVED;
        }
    }

    /**
     * Relies on the declaration order: RESERVED=0, EVENT_SINGLE_SHOT=1, EVENT_DISSAPPEARS=2,
     * EVENT_APPEARS=3. Reordering the constants breaks the round trip with fromNative.
     */
    public int toNative() {
        return ordinal();
    }
}
