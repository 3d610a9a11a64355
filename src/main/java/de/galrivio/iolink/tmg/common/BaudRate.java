/*
 * Maps the driver's baud rate codes 0, 1 and 2 to constants; any other code makes fromNative throw
 * TmgException.
 */
package de.galrivio.iolink.tmg.common;

import de.galrivio.iolink.tmg.v2.TmgException;

public enum BaudRate {

	_19200,
	
	_38400,
	
	_230400;
	
	public static BaudRate fromNative(int nativeValue) throws TmgException {
		switch (nativeValue) {
		case 0: return _19200;
		case 1: return _38400;
		case 2: return _230400;
		default:
			throw new TmgException(String.format("Unknown Value from driver: %d is not a supported BaudRate.", nativeValue));
		}
	}
}
