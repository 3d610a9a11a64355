package de.galrivio.sopas.scl.hiperface;

/**
 * This class describes where values can be found in the EEPROM. Positions can be also created at runtime via the
 * {@link #create(int, int)} method.
 */
public class EEPROMPosition
{
	/** Part number. */
	public static final EEPROMPosition PART_NUMBER = new EEPROMPosition(0xc0, 7);
	/** Encoder type. */
	public static final EEPROMPosition TYPE = new EEPROMPosition(0xb0, 16);
	/** Encoder type optional (1 char). */
	public static final EEPROMPosition TYPE_OPTIONAL_1CHAR = new EEPROMPosition(0xcb, 1);
	/** Encoder type optional (2 chars). */
	public static final EEPROMPosition TYPE_OPTIONAL_2CHAR = new EEPROMPosition(0xcb, 2);
	/** True if EEPROM is programmable. */
	public static final EEPROMPosition PROGRAMMABLE_FLAG = new EEPROMPosition(0xcf, 1);
	/** Serial number. */
	public static final EEPROMPosition SERIAL_NUMBER_A_SHORT = new EEPROMPosition(0x38, 5);
	/** Serial number. */
	public static final EEPROMPosition SERIAL_NUMBER_A_LONG = new EEPROMPosition(0x38, 9);
	/** Serial number. */
	public static final EEPROMPosition SERIAL_NUMBER_B = new EEPROMPosition(0xc7, 4);
	/** Number of lines of the encoder. */
	public static final EEPROMPosition NUMBER_OF_LINES = new EEPROMPosition(0x21, 3);
	/** Number of steps for the encoder. */
	public static final EEPROMPosition NUMBER_OF_STEPS_PER_REVOLUTION = NUMBER_OF_LINES;
	/** Pulse width of electrical Zero pulse. */
	public static final EEPROMPosition ELECTRICAL_ZERO_PULSE_WIDTH = new EEPROMPosition(0x08, 1);
	/** Hiperface code 0. */
	public static final EEPROMPosition CODE_0 = new EEPROMPosition(0x49, 1);
	/** Number set. */
	public static final EEPROMPosition NUMBER_SET = new EEPROMPosition(0xa0, 8);
	/** SI_OFF_SYNC. */
	public static final EEPROMPosition SI_OFF_SYNC = new EEPROMPosition(0x87, 1);
	/** Flag Register. */
	public static final EEPROMPosition FLAG_REGISTER = new EEPROMPosition(0xa7, 1);
	/** Single turn/ multiturn. */
	public static final EEPROMPosition SINGLE_MULTI = new EEPROMPosition(0x92, 1);
	/** Read value of the filter bit from EEPROM. */
	public static final EEPROMPosition FILTER_BIT = new EEPROMPosition(0x07, 1);
	/** SSI clock (4 bytes starting at 0x8b). */
	public static final EEPROMPosition SSI_CLOCK = new EEPROMPosition(0x8b, 4);
	/** Steps starting at 0x0c. */
	public static final EEPROMPosition STEPS_0X0C = new EEPROMPosition(0x0c, 24);
	/** Zero pulse width at 0x08. */
	public static final EEPROMPosition ZERO_PULSE_WIDTH = new EEPROMPosition(0x08, 1);
	/** SSI clock multi turn bit resolution at 0x91. */
	public static final EEPROMPosition SSI_CLOCK_MULTIBITRES = new EEPROMPosition(0x91, 1);
	/** SSI clock single turn bit resolution at 0x8e. */
	public static final EEPROMPosition SSI_CLOCK_SINGLEBITRES = new EEPROMPosition(0x8e, 1);
	/** Read 4 Bytes in OFFSET_POSITION. */
	public static final EEPROMPosition OFFSET_POSITION = new EEPROMPosition(0x4e, 4);
	/** Read checksum byte in CHECKSUM_OFFSET_POSITION. */
	public static final EEPROMPosition CHECKSUM_OFFSET_POSITION = new EEPROMPosition(0x52, 1);
	/** Read value of electrical interface. */
	public static final EEPROMPosition ELECTRICAL_INTERFACE = new EEPROMPosition(0x45, 1);
	/** Range for the checksum for electrical interface byte. */
	public static final EEPROMPosition CHK_RNG_ELECTRICAL_INTERFACE = new EEPROMPosition(0x42, 6);
	/** Position of checksum in checksum range for electrical interface byte. */
	public static final EEPROMPosition CHK_POS_ELECTRICAL_INTERFACE = new EEPROMPosition(0x48, 1);
	/** Counting direction. */
	public static final EEPROMPosition COUNTING_DIRECTION = new EEPROMPosition(0xa7, 1);
	/** Counting direction via LY register. */
	public static final EEPROMPosition COUNTING_DIRECTION_LY_REGISTER = new EEPROMPosition(0x0b, 1);

	/** Offset in the EEPROM. */
	private final int m_offset;

	/** Length of the position in the EEPROM. */
	private final int m_length;

	/**
	 * Create a position.
	 * @param offset The offset in the EEPROM
	 * @param length The length of the position in the EEPROM
	 * @return The position
	 */
	public static EEPROMPosition create(final int offset, final int length)
	{
		// Every call yields a new instance, and nothing checks offset or length, so negative or
		// out-of-EEPROM values are kept as given. The class does not override equals, so two
		// positions with equal offset and length compare unequal; compare getOffset and getLength
		// instead.
		return new EEPROMPosition(offset, length);
	}

	/**
	 * @param offset Offset in the EEPROM
	 * @param length Length of the position in the EEPROM
	 */
	private EEPROMPosition(final int offset, final int length)
	{
		// Both fields are final, which lets the shared constants be handed out freely. Some
		// constants share an address (FLAG_REGISTER and COUNTING_DIRECTION at 0xa7), and
		// NUMBER_OF_STEPS_PER_REVOLUTION is the very same instance as NUMBER_OF_LINES.
		m_offset = offset;
		m_length = length;
	}

	/**
	 * @return Offset in the EEPROM
	 */
	public int getOffset()
	{
		return m_offset;
	}

	/**
	 * @return Length of the position in the EEPROM
	 */
	public int getLength()
	{
		// Counts addresses starting at getOffset, so the last address covered is offset + length -
		// 1.
		return m_length;
	}

	@Override
	public String toString()
	{
		// Both values print as hex with at least two digits, so a length of 24 appears as 0x18 and
		// SERIAL_NUMBER_A_LONG as [m_offset=0x38, m_length=0x09].
		return String.format("EEPROMPosition [m_offset=0x%02x, m_length=0x%02x]", m_offset, m_length);
	}

}
