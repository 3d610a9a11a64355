/*
 * Map key pairing an input string with a number type. The type is matched by its class, bounds,
 * default value and physical unit settings rather than by identity. hashCode and equals read the
 * same properties, so keys built from two distinct type objects with equal settings reach the same
 * map entry.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

public class ValueReaderCacheBigIntegerKey
{
	private String m_input;
	private INumberType m_numberType;

	public ValueReaderCacheBigIntegerKey(String inputString, INumberType numberType)
	{
		this.m_input = inputString;
		this.m_numberType = numberType;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_input == null) ? 0 : m_input.hashCode());
		result = prime * result + ((m_numberType == null) ? 0 : m_numberType.getClass().hashCode());
		// These calls run on m_numberType without a null check, so the type must be non-null
		// whenever hashCode runs.
		result = prime * result + m_numberType.getMaxValue().hashCode();
		result = prime * result + m_numberType.getMinValue().hashCode();
		result = prime * result + m_numberType.getDefaultValue().hashCode();
		result = prime * result + m_numberType.getPhysicalUnit().hashCode();
		result = prime * result + Boolean.valueOf(m_numberType.hasPhysicalUnit()).hashCode();
		// The unit factor is boxed so that its hash comes from Double.hashCode, while equals
		// compares the primitive values with !=.
		result = prime * result + Double.valueOf(m_numberType.getPhysicalUnitFactor()).hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ValueReaderCacheBigIntegerKey other = (ValueReaderCacheBigIntegerKey) obj;
		if (m_input == null)
		{
			if (other.m_input != null)
				return false;
		}
		else if (!m_input.equals(other.m_input))
			return false;
		if (m_numberType == null)
		{
			if (other.m_numberType != null)
				return false;
		}
		else if (!m_numberType.getClass().equals(other.m_numberType.getClass()))
			return false;
		// The property comparisons start here, and the first mismatch returns false.
		if (!m_numberType.getMaxValue().equals(other.m_numberType.getMaxValue()))
			return false;
		if (!m_numberType.getMinValue().equals(other.m_numberType.getMinValue()))
			return false;
		if (!m_numberType.getDefaultValue().equals(other.m_numberType.getDefaultValue()))
			return false;
		if (!m_numberType.getDefaultValue().equals(other.m_numberType.getDefaultValue()))
			return false;
		if (m_numberType.hasPhysicalUnit() != other.m_numberType.hasPhysicalUnit())
			return false;
		if (!m_numberType.getPhysicalUnit().equals(other.m_numberType.getPhysicalUnit()))
			return false;
		if (m_numberType.getPhysicalUnitFactor() != other.m_numberType.getPhysicalUnitFactor())
			return false;
		return true;
	}
}
