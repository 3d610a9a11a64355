package de.galrivio.sopas.utils.recycling;

/**
 * Creates new instances for the RecycleBin when its pool is empty.
 */
public interface IRecycleableFactory<E extends IRecycleable>
{
	/**
	 * @param clazzID one of the IRecycleable.CLAZZ_ constants
	 * @return a new instance of that class
	 */
	public IRecycleable createInstance(int clazzID);
}
