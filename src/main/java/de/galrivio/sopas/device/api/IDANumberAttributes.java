package de.galrivio.sopas.device.api;

/**
 * Describes the allowed range, physical unit, default and fixed-point layout of a number node, as
 * returned by IDANode.getNumberAttributes().
 */
public interface IDANumberAttributes {
	/**
	 * @return minimum value which can be set by the user.
	 */
	public Number getMinValue();
	
	/**
	 * @return maximum value which can be set by the user.
	 */
	public Number getMaxValue();

	/**
	 * @return physical unit as a string.
	 */
	public String getPhysicalUnit();
	
	/**
	 * @return default value of a number on the device. 
	 */
	public Number getDefaultValue();
	
	/**
	 * @return <code>true</code> if the number represents a fixed point number, and
	 *   <code>false</code> otherwise.
	 */
	public boolean isFixedPointNumber();
	
	/**
	 * @return the number of digits after the decimal point 
	 *   in a fixed point number.
	 */
	public Integer getFixedPointPosition();

	/**
	 * Gets the fixed point base.
	 * 
	 * @return base of the fixed point number.
	 */
	public DAFixedPointBase getFixedPointBase();
}
