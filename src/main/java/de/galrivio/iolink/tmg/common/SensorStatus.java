/*
 * Maps driver ints to sensor states by scanning the constants for a matching native value: -1, 0
 * and 255 map to their constants, and any other value, such as 7, throws TmgException.
 */
package de.galrivio.iolink.tmg.common;

import de.galrivio.iolink.tmg.v2.TmgException;

public enum SensorStatus {

	UNKNOWN(-1),

	SENSOR_NOT_CONNECTED(0),

	SENSOR_CONNECTED(255);

	private final int m_nativeValue;

	SensorStatus(int nativeValue) {
		m_nativeValue = nativeValue;
	}

	public int toNative() {
		return m_nativeValue;
	}

	public static SensorStatus fromNative(int nativeValue) throws TmgException {
		for (SensorStatus status : SensorStatus.values()) {
			if (status.toNative() == nativeValue) {
				return status;
			}
		}
		throw new TmgException(String.format("Unknown Value from driver: %d is not a supported SensorStatus.", nativeValue));
	}
}
