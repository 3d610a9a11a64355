package de.galrivio.sopas.device.api;

/**
 * This interface provides the name attribute of every CID item.
 */
public interface IDACidItem
{
	/**
	 * Returns the name of the CID item.
	 *
	 * @return the name of the CID item.
	 */
	String getName();
	
	/**
	 * Returns {@code true}, if the CID item is available. There exists a
	 * suitable listener to every CID item if its availability changes.
	 *
	 * @return {@code true}, if the CID item is available.
	 */
	boolean isAvailable();
}
