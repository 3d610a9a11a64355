/*
 * Immutable holder for an array value's length limits; the constructor stores maximum length,
 * fixed-length flag and default length without checking them against each other, and the getters
 * return them.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAArrayAttributes;

public final class DAArrayAttributes implements IDAArrayAttributes {
	private final int m_maxLength;
	private final boolean m_fixedLength;
	private final int m_defaultLength;
	
	public DAArrayAttributes(int maxLength, boolean fixedLength, int defaultLength) {
		super();
		m_maxLength = maxLength;
		m_fixedLength = fixedLength;
		m_defaultLength = defaultLength;
	}

	public int getMaxLength() {
		return m_maxLength;
	}

	public boolean isFixedLength() {
		return m_fixedLength;
	}

	public int getDefaultLength() {
		return m_defaultLength;
	}
}
