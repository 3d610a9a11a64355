package de.galrivio.sopas.device.api;

/**
 * Attributes of a boolean node.
 */
public interface IDABooleanAttributes {

	/**
	 * @return the default value of the boolean as defined in the device description.
	 */
	public boolean getDefaultValue();
}
