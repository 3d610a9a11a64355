package de.galrivio.iolink.tmg.v2;

/** This enum represents the actual mode of a port */
public enum Mode {

	/** Specifies Reset Mode */
	SM_MODE_RESET(0),

	/** Specifies IO-Link Preoperate Mode */
	SM_MODE_IOLINK_PREOP(1),

	/** Specifies SIO Mode with Digital Input */
	SM_MODE_SIO_INPUT(3),

	/** Specifies SIO Mode with Digital Output */
	SM_MODE_SIO_OUTPUT(4),

	/** Specifies IOLINK Preoperate FallBack Mode */
	SM_MODE_IOLINK_PREOP_FALLBACK(10),

	/** Specifies IO-Link Operate FallBack Mode */
	SM_MODE_IOLINK_OPER_FALLBACK(11),

	/** Specifies IO-Link Operate Mode */
	SM_MODE_IOLINK_OPERATE(12),

	/** Specifies IO-Link FallBack Mode */
	SM_MODE_IOLINK_FALLBACK(13);

	private final int m_nativeValue;

	private Mode(int nativeValue) {
		m_nativeValue = nativeValue;
	}

	public int toNative() {
		return m_nativeValue;
	}

	/**
	 * Codes 2 and 5 to 9 are not in this enum, so a driver value of 2, 5 to 9, or anything above
	 * 13 throws.
	 */
	public static Mode fromNative(int nativeValue) throws TmgException {
		for (Mode mode : Mode.values()) {
			if (mode.toNative() == nativeValue) {
				return mode;
			}
		}
		throw new TmgException(String.format("Unknown Value from driver: %d is not a supported Mode2.", nativeValue));
	}
}
