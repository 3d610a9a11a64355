package de.galrivio.sopas.scl.hiperface;

/**
 * CheckSum parts of the EEPROM.
 */
public enum EEPROMCheckSum
{
	// CS_01 IC-LY - Memory Area
	CS_01_IC_LY(0x00, 0x2e, 0x2f),
	// CS_05 Encoder data
	CS_05_ENCODER_DATA(0x42, 0x47, 0x48),
	// CS_07 Position offset
	CS_07_POS_OFFSET(0x4e, 0x51, 0x52),
	// CS_12 Customer Area
	CS_12(0x8b, 0x99, 0x9a),
	// CS_14 Number set
	CS_14_NUMBER_SET(0xa0, 0xa7, 0xa8),
	// CS_02 Memory area
	CS_02_MEMORY_AREA(0x30, 0x31, 0x32),
	// CS_03 Counter
	CS_03_COUNTER(0x33, 0x36, 0x37),
	// CS_04 Serial number
	CS_04_SERIAL_NO(0x38, 0x40, 0x41),
	// CS_06 Access code
	CS_06_ACCESS_CODE(0x49, 0x4c, 0x4d),
	// CS_08 DF status
	CS_08_DF_STATUS(0x53, 0x69, 0x6a),
	// CS_09 (ST-data)
	CS_09(0x6b, 0x72, 0x73),
	// CS_10 Offset and amplitude
	CS_10_OFFSET_AND_AMPLITUDE(0x74, 0x85, 0x86),
	// CS_11 Synchronisation
	CS_11_SYNCHRONISATION(0x87, 0x89, 0x8a),
	// CS_13 ST-jobs
	CS_13(0x9b, 0x9e, 0x9f);

	/** Range of checked memory */
	private final EEPROMPosition m_checkedRange;

	/** Position of the CheckSum value */
	private final EEPROMPosition m_checkSumPosition;

	/**
	 * Create enum instances.
	 * @param checkedRangeStart The start address of checked memory range
	 * @param checkedRangeEnd The end address of checked memory range (this end address is checked)
	 * @param checkSumOffset The offset of the checksum value
	 */
	private EEPROMCheckSum(final int checkedRangeStart, final int checkedRangeEnd, final int checkSumOffset)
	{
		// The end address is inclusive, so the length is end minus start plus one: CS_01_IC_LY
		// covers 0x00..0x2e, a length of 0x2f (47) bytes.
		this(EEPROMPosition.create(checkedRangeStart, checkedRangeEnd - checkedRangeStart + 1), checkSumOffset);
	}

	/**
	 * Create enum instances.
	 * @param checkedRange The ranges of EEPROM positions used for check sum checking
	 * @param checkSumOffset The offset of the checksum value
	 */
	private EEPROMCheckSum(final EEPROMPosition checkedRange, final int checkSumOffset)
	{
		m_checkedRange = checkedRange;
		// The checksum is always one byte. In every constant it sits at the address right after
		// the checked range.
		m_checkSumPosition = EEPROMPosition.create(checkSumOffset, 1);
	}

	/**
	 * @return the m_checkedRange
	 */
	public EEPROMPosition getCheckedRange()
	{
		// Returned as is. EEPROMPosition has final fields and no setters, so callers cannot change
		// it through this getter.
		return m_checkedRange;
	}

	/**
	 * @return the m_checkSumPosition
	 */
	public EEPROMPosition getCheckSumPosition()
	{
		return m_checkSumPosition;
	}

	@Override
	public String toString()
	{
		return "EEPROMCheckSum [m_checkedRange=" + m_checkedRange + ", m_checkSumPosition=" + m_checkSumPosition
				+ "]";
	}

}
