package de.galrivio.sopas.device.api;

/**
 * A listener to be attached to a method. It specifies the empty methods which
 * every super listener can overwrite to handle only a few of them.
 * 
 */
public abstract class DAMethodListener extends DACidItemListener {

	/**
     * Notifies about a state change of the method.
     * 
     * @param method
     *            The changed {@link IDAMethod}
     * @param state
     *            the new state of method
     */
	public void stateChanged(final IDAMethod method, final DAMethodState state) {
        // empty standard implementation
    }

}
