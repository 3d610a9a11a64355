/*
 * Creates a fresh pooled object for a class ID when its recycle bin is empty; byte buffers, lists
 * and string buffers are supported, and any other ID raises InstantiationError.
 */
package de.galrivio.sopas.utils.recycling;

import de.galrivio.sopas.utils.ByteBuffer;

final class RecycleableFactory<E extends IRecycleable> implements IRecycleableFactory<E> {

	@SuppressWarnings("unchecked")
	public IRecycleable createInstance(int clazzID) {
		
		IRecycleable newInstance = null;
		switch (clazzID) {
		
			case IRecycleable.CLAZZ_BYTEBUFFER:
				
				newInstance = new ByteBuffer();
				break;

			case IRecycleable.CLAZZ_RLIST:
				
				newInstance = new RList();
				break;
				
			
			case IRecycleable.CLAZZ_RSTRINGBUFFER:
				
				newInstance = new RStringBuffer();
				break;
				
			default:
				
				throw new InstantiationError("Invalid class specification: " + clazzID);
		}
		return newInstance;
	}
}
