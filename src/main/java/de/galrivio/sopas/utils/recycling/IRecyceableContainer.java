package de.galrivio.sopas.utils.recycling;

/**
 * A recycleable object that holds data in a buffer of some capacity.
 */
public interface IRecyceableContainer extends IRecycleable
{
	/**
	 * @return the capacity of the internal buffer
	 */
	public int getCapacity();
}
