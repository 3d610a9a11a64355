package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.IRecycleableFactory;

/**
 * This is the {@link IRecycleableFactory} needed for the communication stack.
 */
public final class RecycleableFactory implements IRecycleableFactory<IRecycleable> {

	/**
	 * Maps a class-identifier stored in the {@link IRecycleable#getClazzID()}
	 * methods, to the actual concrete object.
	 */
	public IRecycleable createInstance (final int a_clazzId) {
		IRecycleable result = null;
		// 3 is Napi4Message.getClazzID(). Any other id throws InstantiationError, an Error that
		// ordinary Exception handlers do not catch.
		if (a_clazzId == IRecycleable.CLAZZ_NAPI4_MESSAGE) {
			result = new Napi4Message();
		} else {
			throw new InstantiationError("Invalid class specification: " + a_clazzId); //$NON-NLS-1$
		}
		return result;
	}
}
