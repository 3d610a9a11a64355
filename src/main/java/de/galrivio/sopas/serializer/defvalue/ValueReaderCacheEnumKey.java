/*
 * Map key pairing an input string with an enum type. The type is matched by its class and by the
 * name and value of each of its choices in list order, not by identity.
 */
package de.galrivio.sopas.serializer.defvalue;

import de.galrivio.sopas.typesystem.definition.IChoiceType;
import de.galrivio.sopas.typesystem.definition.IEnumType;

import java.util.List;

public class ValueReaderCacheEnumKey
{
	private String m_input;
	private IEnumType m_enumType;

	public ValueReaderCacheEnumKey(String input, IEnumType enumType)
	{
		m_input = input;
		m_enumType = enumType;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_input == null) ? 0 : m_input.hashCode());
		result = prime * result + ((m_enumType == null) ? 0 : m_enumType.getClass().hashCode());

		// Each choice adds its name hash and then its value as an int, so the result depends on
		// choice order, and swapped choices usually give a different hash.
		for (IChoiceType choice : m_enumType.getChoices())
		{
			result = prime * result + choice.getName().hashCode();
			result = prime * result + choice.getValue();
		}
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
		ValueReaderCacheEnumKey other = (ValueReaderCacheEnumKey) obj;
		if (m_input == null)
		{
			if (other.m_input != null)
				return false;
		}
		else if (!m_input.equals(other.m_input))
			return false;
		if (m_enumType == null)
		{
			if (other.m_enumType != null)
				return false;
		}
		else if (m_enumType.getClass() != other.m_enumType.getClass())
			return false;

		List<IChoiceType> thisChoices = m_enumType.getChoices();
		List<IChoiceType> otherChoices = other.m_enumType.getChoices();
		// Differing choice counts fail early, which also keeps the index loop below within both
		// lists.
		if (thisChoices.size() != otherChoices.size())
			return false;

		// Choices are paired by index, so the same choices in another order make the keys unequal.
		for (int i = 0; i < thisChoices.size(); i++)
		{
			IChoiceType thisChoice = thisChoices.get(i);
			IChoiceType otherChoice = otherChoices.get(i);
			if (!thisChoice.getName().equals(otherChoice.getName()))
				return false;
			if (thisChoice.getValue() != otherChoice.getValue())
				return false;
		}

		return true;
	}
}
