/*
 * Reads a byte as unsigned, so -1 becomes 255.
 */
package de.galrivio.iolink.tmg.common;

public final class TmgUtils {
	
	private TmgUtils() {
	}
	
	public static int asUInt(byte b) {
		return b & 0xFF;
	}
}
