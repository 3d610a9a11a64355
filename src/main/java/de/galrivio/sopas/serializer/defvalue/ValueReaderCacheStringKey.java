/*
 * Map key for the string cache, pairing an input string with a string type matched by its class,
 * maximum length, default value, fixed-length flag and length bits.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IStringType;

public class ValueReaderCacheStringKey
{
	private String m_input;
	private IStringType m_stringType;

	public ValueReaderCacheStringKey(String inputString, IStringType stringType)
	{
		this.m_input = inputString;
		this.m_stringType = stringType;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_input == null) ? 0 : m_input.hashCode());
		result = prime * result + ((m_stringType == null) ? 0 : m_stringType.getClass().hashCode());
		// The default value is left out of the hash but checked in equals, and equal keys still
		// get equal hashes because every hashed field is also compared.
		result = prime * result + m_stringType.getMaxLength();
		result = prime * result + m_stringType.getLengthBits().hashCode();
		result = prime * result + Boolean.valueOf(m_stringType.hasFixedLength()).hashCode();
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
		ValueReaderCacheStringKey other = (ValueReaderCacheStringKey) obj;
		if (m_input == null)
		{
			if (other.m_input != null)
				return false;
		}
		else if (!m_input.equals(other.m_input))
			return false;
		if (m_stringType == null)
		{
			if (other.m_stringType != null)
				return false;
		}
		else if (m_stringType.getClass() != other.m_stringType.getClass())
			return false;
		// Max length is compared as a primitive with !=, while default value and length bits go
		// through equals, so this key's type must return non-null for both.
		if (m_stringType.getMaxLength() != other.m_stringType.getMaxLength())
			return false;
		if (!m_stringType.getDefaultValue().equals(other.m_stringType.getDefaultValue()))
			return false;
		if (m_stringType.hasFixedLength() != other.m_stringType.hasFixedLength())
			return false;
		if (!m_stringType.getLengthBits().equals(other.m_stringType.getLengthBits()))
			return false;
		return true;
	}
}
