package de.galrivio.sopas.device.api;

/**
 * Register listener which is only interested in changes of the result
 * register.
 * 
 */
public abstract class DAMethodResultRegisterListener implements IDAMethodRegisterListener {
	/**
	 * Ignores changes of the argument register.
	 */
	@Override
	public void argumentRegisterChanged(final IDAMethod method, final IDANode space) {
		// do nothing
	}

	/**
	 * Is fired when the result register has changed.
	 */
	@Override
	public abstract void resultRegisterChanged(final IDAMethod method, final IDANode space);
}
