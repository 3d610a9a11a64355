package de.galrivio.sopas.utils.timeout;

public interface ITimeProvider
{

	/**
	 * Time base in milliseconds; TimeoutObserver compares absolute expiration times against this
	 * value.
	 */
	public long currentTimeMillis();
	
	/**
	 * Causes the passed listener to get a tick() when a tick is
	 * made (whatever that means - depends on the implementation of the
	 * {@link ITimeProvider} implementation).
	 * 
	 * <b>Note</b>: A natural time provider will provide a tick at "regular"
	 * intervals, where the tick() will be called via the implementations
     * thread. A virtual time provider will provide a tick whenever its state has
     * to be incremented.
	 * 
	 * @param listener	the listener to register
	 */
	public void addTickListener(ITickListener listener);
	
	
	/**
	 * Called by TimeoutObserver once it has no scheduled entries left.
	 */
	public void removeTickListener(ITickListener listener);
	
}
