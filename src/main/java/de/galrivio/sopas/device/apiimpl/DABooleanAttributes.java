/*
 * Immutable holder for the default value of a boolean node, fixed at construction.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDABooleanAttributes;

public final class DABooleanAttributes implements IDABooleanAttributes {
	private final boolean m_defaultValue;

	public DABooleanAttributes(boolean defaultValue) {
		super();
		m_defaultValue = defaultValue;
	}

	public boolean getDefaultValue() {
		return m_defaultValue;
	}
	
}
