package de.galrivio.sopas.utils.recycling;

public interface IRecycleable
{

	public static final int CLAZZ_BYTEBUFFER 		= 0;
	public static final int CLAZZ_RSTRINGBUFFER 	= 1;
	public static final int CLAZZ_RLIST 			= 2;
	public static final int CLAZZ_NAPI4_MESSAGE		= 3;
	/**
	 * Number of class IDs: valid IDs run from 0 to MAX_CLAZZ_ID - 1, and this value sizes the
	 * RecycleBin instance array.
	 */
	public static final int 	 MAX_CLAZZ_ID		= 4;

	/**
	 * Returns the class ID which is used to identify the specified
	 * recycle bin for getting/putting instances.
	 *
	 * @return the class ID
	 */
	public int getClazzID();

	/**
	 * Resets that object.
	 */
	public void reset();
}
