package de.galrivio.hiperface.types;

/**
 * Counting direction of the Hiperface slave.
 */
public enum CountingDirection {

    /**
     * Counterclockwise, external wire inactive.
     */
    CCW_EXTERNAL_WIRE_INACTIVE,

    /**
     * Clockwise, external wire inactive.
     */
    CW_EXTERNAL_WIRE_INACTIVE,

    /**
     * Clockwise, external wire active.
     */
    EXTERNAL_WIRE_ACTIVE_CW,

    /**
     * Counterclockwise, external wire active.
     */
    EXTERNAL_WIRE_ACTIVE_CCW;


    /**
     * Converts the given integer <code>eepromValue</code> into an instance of
     * <code>CountingDirection</code>.<br/>
     * Calling
     * <pre><code>
     *     CountingDirection d = CountingDirection.fromEEPROMValue(i);
     * </code></pre>
     * is the same as writing
     * <pre><code>
     *     CountingDirection d;
     *     switch (i) {
     *       case 0: d = CountingDirection.CCW_EXTERNAL_WIRE_INACTIVE;
     *       case 1: d = CountingDirection.CW_EXTERNAL_WIRE_INACTIVE;
     *       case 2: d = CountingDirection.EXTERNAL_WIRE_ACTIVE_CW;
     *       case 3: d = CountingDirection.EXTERNAL_WIRE_ACTIVE_CCW;
     *       default: throw new IllegalArgumentException();
     *     }
     * </code></pre>
     *
     * @param eepromValue
     *      the integer value as read from the encoder's EEPROM
     * @return the matching enum entry of
     *      {@link CountingDirection}
     */
    public static CountingDirection fromEEPROMValue(final int eepromValue) {
        // The EEPROM value is the ordinal, so declaration order is the encoding. Reordering the
        // constants, or inserting one, changes which value maps to which direction.
        for (final CountingDirection counting : CountingDirection.values()) {
            if (counting.ordinal() == eepromValue) {
                return counting;
            }
        }
        // Values outside 0 to 3, including negatives, have no entry and throw here.
        throw new IllegalArgumentException();
    }
}
