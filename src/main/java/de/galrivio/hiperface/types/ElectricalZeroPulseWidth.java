package de.galrivio.hiperface.types;

/**
 * Electrical Zero Pulse Width options as reported by the Hiperface slave.
 */
public enum ElectricalZeroPulseWidth {

    /**
     * 90° gated with channels A and B.
     */
    ZPW_90_GATED_WITH_CHANNELS_A_AND_B(0),

    /**
     * 180° gated with channel B.
     */
    ZPW_180_GATED_WITH_CHANNEL_B(1),

    /**
     * 180° gated with channel A.
     */
    ZPW_180_GATED_WITH_CHANNEL_A(2),

    /**
     * 270° gated with channels A or B.
     */
    ZPW_270_GATED_WITH_CHANNEL_A_OR_B(3);


    /**
     * The EEPROM encoding of this option. It is kept apart from the ordinal, so changing the
     * declaration order leaves the mapping intact.
     */
    private final int m_eepromValue;


    /**
     * Initializes the instance with the given eepromValue.
     *
     * @param eepromValue
     *      the value written to the slave's EEPROM when
     *      configuring this zero pulse width
     */
    ElectricalZeroPulseWidth(final int eepromValue) {
        m_eepromValue = eepromValue;
    }


    /**
     * Returns the integer value which is written to the slave's EEPROM
     * when this zero pulse width is set.
     *
     * @return the EEPROM value.
     */
    public int getEepromValue() {
        return m_eepromValue;
    }


    /**
     * Converts the given integer <code>eepromValue</code> into an instance of
     * <code>ElectricalZeroPulseWidth</code>.<br/>
     * Calling
     * <pre><code>
     *     ElectricalZeroPulseWidth ei = ElectricalZeroPulseWidth.fromEEPROMValue(i);
     * </code></pre>
     * is the same as writing
     * <pre><code>
     *     ElectricalZeroPulseWidth ei;
     *     switch (i) {
     *       case 0: ei = ElectricalZeroPulseWidth.ZPW_90_GATED_WITH_CHANNELS_A_AND_B;
     *       case 1: ei = ElectricalZeroPulseWidth.ZPW_180_GATED_WITH_CHANNEL_B;
     *       case 2: ei = ElectricalZeroPulseWidth.ZPW_180_GATED_WITH_CHANNEL_A;
     *       case 3: ei = ElectricalZeroPulseWidth.ZPW_270_GATED_WITH_CHANNEL_A_OR_B;
     *       default: throw new IllegalArgumentException();
     *     }
     * </code></pre>
     *
     * @param eepromValue
     *      the integer value as read from the encoder's EEPROM
     * @return the matching enum entry of
     *      {@link ElectricalZeroPulseWidth}
     */
    public static ElectricalZeroPulseWidth fromEEPROMValue(final int eepromValue) {
        // Linear search. The values here are unique, so at most one entry matches.
        for (final ElectricalZeroPulseWidth zpw : ElectricalZeroPulseWidth.values()) {
            if (zpw.getEepromValue() == eepromValue) {
                return zpw;
            }
        }
        // Anything outside 0 to 3 is not a known width and throws an IllegalArgumentException with
        // no message. Callers should add the offending value when logging.
        throw new IllegalArgumentException();
    }
}
