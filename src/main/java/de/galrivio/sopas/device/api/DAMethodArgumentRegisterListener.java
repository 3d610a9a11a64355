package de.galrivio.sopas.device.api;

/**
 * Register listener which is only interested in changes of the argument
 * register.
 * 
 */
public abstract class DAMethodArgumentRegisterListener implements IDAMethodRegisterListener {
	/**
	 * Is fired when the argument register has changed.
	 */
	@Override
	public abstract void argumentRegisterChanged(final IDAMethod method, final IDANode space);

	/**
	 * Ignores changes of the result register.
	 */
	@Override
	public void resultRegisterChanged(final IDAMethod method, final IDANode space) {
		// do nothing
	}
}
