package de.galrivio.iolink.tmg.v2;

/** This enum represents a command to be sent to the device. */
public enum Command {

	/** Specifies FallBack Command. */
	FALLBACK(5),

	/** Specifies PDOutValid Command. */
	PD_OUT_VALID(6),

	/** Specifies PDOutInvalid Command. */
	PD_OUT_INVALID(7),

	/** Specifies Operate Command. */
	OPERATE(8),

	/** Specifies Restart Command. */
	RESTART(9);
	
	/**
	 * Codes 5 to 9 are fixed driver values, not ordinals. Change a number here only together with
	 * the driver.
	 */
	private final int m_nativeValue;
	
	private Command(int nativeValue) {
		m_nativeValue = nativeValue;
	}

	public int toNative() {
		return m_nativeValue;
	}
}
