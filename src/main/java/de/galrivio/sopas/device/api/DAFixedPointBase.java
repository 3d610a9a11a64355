package de.galrivio.sopas.device.api;

public enum DAFixedPointBase {
	DECIMAL, BINARY;

	/** Parses the base case-insensitively; unknown names give DECIMAL. */
	public static DAFixedPointBase fromString(String s) {
		// s must not be null, because toUpperCase is called on it.
		if ("DECIMAL".equals(s.toUpperCase())) {
			return DECIMAL;
		} else if ("BINARY".equals(s.toUpperCase())) {
			return BINARY;
		} else {
			return DECIMAL;
		}
	}
}
