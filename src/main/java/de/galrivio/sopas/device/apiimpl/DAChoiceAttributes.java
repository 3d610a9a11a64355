/*
 * Immutable pairing of the enumeration a choice node draws from with its default choice; the
 * constructor stores both as given, without checking that the default belongs to the enumeration.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAChoiceAttributes;
import de.galrivio.sopas.device.api.IDAEnum;

public final class DAChoiceAttributes implements IDAChoiceAttributes {

	private final IDAChoice m_defaultValue;
	private final IDAEnum m_enum;
	
	public DAChoiceAttributes(IDAEnum enumeration, IDAChoice defaultValue) {
		super();
		m_defaultValue = defaultValue;
		m_enum = enumeration;
	}

	public IDAChoice getDefaultValue() {
		return m_defaultValue;
	}

	public IDAEnum getEnum() {
		return m_enum;
	}

}
