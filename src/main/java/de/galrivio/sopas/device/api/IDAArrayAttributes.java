package de.galrivio.sopas.device.api;

/**
 * Implementing classes provide attributes for array nodes.
 */
public interface IDAArrayAttributes
{
	/**
	 * Returns the default length of an array. After creating a dynamic array
	 * with the default length, i.e. {@code isFixedLength()} returns false, setting the array length to
	 * the default length leaves the array empty (e.g. to clear a variable). If the corresponding array
	 * contains more than {@code defaultLength} elements its length is shorted otherwise it remains
	 * unchanged as the smallest array of an embedded device has at least {@code defaultLength} elements.
	 *
	 * @return the default length.
	 */
	int getDefaultLength();
	
	/**
	 * Returns {@code true}, if the array has a fixed length.
	 *
	 * @return {@code true}, if the array has a fixed length.
	 */
	boolean isFixedLength();
	
	/**
	 * Returns the maximum length of the array.
	 *
	 * @return the maximum length of the array.
	 */
	int getMaxLength();
}
