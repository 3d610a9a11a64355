/*
 * Immutable choice of an enumeration: a numeric value with its display label and owning enum.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAChoice;
import de.galrivio.sopas.device.api.IDAEnum;

/**
 * Implementation of {@link IDAChoice}.
 * 
 */
public final class DAChoice implements IDAChoice {
	private final IDAEnum m_enum;
	private final int m_value;
	private final String m_label;

	/**
	 * Copies value and label from another choice but binds them to the given enumeration.
	 */
	public DAChoice(IDAEnum enumeration, IDAChoice copy) {
		this(enumeration, copy.getValue(), copy.getLabel());
	}
	
	public DAChoice(IDAEnum enumeration,int value, String label) {
		m_enum = enumeration;
		m_value = value;
		m_label = label;
	}

	public IDAEnum getEnum() {
		return m_enum;
	}
	
	public int getValue() {
		return m_value;
	}

	public String getLabel() {
		return m_label;
	}

	/**
	 * Equality, hash code and ordering use only the numeric value, so choices with equal values
	 * but different labels or enums are equal.
	 */
	@Override
	public int hashCode() {
		return m_value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final DAChoice other = (DAChoice) obj;
		if (m_value != other.m_value) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "[DAChoice, Label='" + getLabel() + "' Value="+getValue()+"]";
	}

	/**
	 * The argument is cast to DAChoice; values 2 and 5 give -1, 5 and 5 give 0, 5 and 2 give 1.
	 */
	public int compareTo(IDAChoice choice) {
		int mine = m_value;
		int other = ((DAChoice) choice).m_value;
    return (mine<other ? -1 : (mine==other ? 0 : 1));
	}
}
