package de.galrivio.sopas.device.api;

/**
 * A listener to be attached to a device. It specifies the empty methods which
 * every super listener can overwrite to handle only a few of them.
 * 
 */
public class DADeviceListener {

	/**
	 * Fired if the current user level has changed.
	 */
	public void userLevelChanged(final IDADevice device, final DAUserLevel newUserLevel) {
	    // empty standard implementation
	}
	

	/**
	 * Fired if the synchron state has changed.
	 * 
	 * @param newIsSynchronized
	 *            new synchron state
	 */
	public void synchronChanged(final IDADevice device, final boolean newIsSynchronized) {
        // empty standard implementation
	}

	/**
	 * Fired if the device changes the online state.
	 * 
	 * @param newIsOnline
	 *            new online state
	 */
	public void onlineChanged(final IDADevice device, final boolean newIsOnline) {
	    // empty standard implementation
	}

	/**
	 * Fired if the device changes the exclusive access.
	 * 
	 * @param newExclusiveAccess
	 *            new exclusive access state
	 */
	public void exclusiveAccessChanged(final IDADevice device, final boolean newExclusiveAccess) {
	    // empty standard implementation
	}

}
