package de.galrivio.hiperface.types;

/**
 * Electical Interface as reported by the Hiperface slave.
 */
public enum ElectricalInterface {

    /**
     * TTL / RS422 interface.
     */
    TTL_RS422(0),

    /**
     * HTL-Push/Pull interface.
     */
    HTL_PUSH_PULL(1);


    /**
     * The integer value which is written to the slave's EEPROM
     * when setting the respective interface.
     */
    private final int m_eepromValue;


    /**
     * Initializes the instance with the given eepromValue.
     *
     * @param eepromValue
     *      the value written to the slave's EEPROM when
     *      configuring the respective interface
     */
    ElectricalInterface(final int eepromValue) {
        // The value is explicit rather than the ordinal, so the constants can be reordered without
        // changing the encoding.
        m_eepromValue = eepromValue;
    }


    /**
     * Returns the integer value which is written to the slave's EEPROM
     * when this interface is set.
     *
     * @return the EEPROM value.
     */
    public int getEepromValue() {
        return m_eepromValue;
    }


    /**
     * Converts the given integer <code>eepromValue</code> into an instance of
     * <code>ElectricalInterface</code>.<br/>
     * Calling
     * <pre><code>
     *     ElectricalInterface ei = ElectricalInterface.fromEEPROMValue(i);
     * </code></pre>
     * is the same as writing
     * <pre><code>
     *     ElectricalInterface ei;
     *     switch (i) {
     *       case 0: ei = ElectricalInterface.TTL_RS422;
     *       case 1: ei = ElectricalInterface.HTL_PUSH_PULL;
     *       default: throw new IllegalArgumentException();
     *     }
     * </code></pre>
     *
     * @param eepromValue
     *      the integer value as read from the encoder's EEPROM
     * @return the matching enum entry of
     *      {@link ElectricalInterface}
     */
    public static ElectricalInterface fromEEPROMValue(final int eepromValue) {
        // Linear scan over the entries. If two constants ever shared a value, the first one
        // declared would win.
        for (final ElectricalInterface ei : ElectricalInterface.values()) {
            if (ei.getEepromValue() == eepromValue) {
                return ei;
            }
        }
        // Any value other than 0 or 1 throws. Callers reading raw EEPROM data must be ready for an
        // IllegalArgumentException that has no message.
        throw new IllegalArgumentException();
    }
}
