package de.galrivio.sopas.device.api;

/**
 * Implementing classes provide attributes for choice nodes.
 */
public interface IDAChoiceAttributes
{
	/**
	 * Returns the enum of the choice.
	 *
	 * @return the enum of the choice.
	 */
	IDAEnum getEnum();
	
	/**
	 * Returns the default value of the choice.
	 *
	 * @return the default value.
	 */
	IDAChoice getDefaultValue();
}
