/*
 * Map key for the number cache, pairing an input string with a number type matched only by class
 * and min/max bounds, so default values and units play no part in matching.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.INumberType;

public class ValueReaderCacheNumberKey
{
	private String m_input;
	private INumberType m_numberType;

	public ValueReaderCacheNumberKey(String inputString, INumberType numberType)
	{
		this.m_input = inputString;
		this.m_numberType = numberType;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Worked example: input "A" (hash 65) gives 31*1+65 = 96, and each later field multiplies
		// the running sum by 31 before adding its own hash.
		result = prime * result + ((m_input == null) ? 0 : m_input.hashCode());
		result = prime * result + ((m_numberType == null) ? 0 : m_numberType.getClass().hashCode());
		result = prime * result + m_numberType.getMaxValue().hashCode();
		result = prime * result + m_numberType.getMinValue().hashCode();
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
		ValueReaderCacheNumberKey other = (ValueReaderCacheNumberKey) obj;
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
		else if (m_numberType.getClass() != other.m_numberType.getClass())
			return false;
		if (!m_numberType.getMaxValue().equals(other.m_numberType.getMaxValue()))
			return false;
		if (!m_numberType.getMinValue().equals(other.m_numberType.getMinValue()))
			return false;

		return true;
	}
}
