package de.galrivio.sopas.device.api;

/**
 * Choice is a unique defined value with optional label. It can be used for differentiation between choices.
 */
public interface IDAChoice extends Comparable< IDAChoice >
{
	/**
	 * Returns the value of the choice.
	 *
	 * @return the value of the choice.
	 */
	int getValue();
	
	/**
	 * Returns the label of the choice.
	 *
	 * @return the label of the choice or {@code null} if this doesn't exist.
	 */
	String getLabel();
}
