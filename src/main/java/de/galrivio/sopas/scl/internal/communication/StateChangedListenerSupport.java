package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Implements the support for the {@link IConnectionStateListener}, notifying all listeners when the
 * connection state changed.
 * 
 */
final class StateChangedListenerSupport extends ListenerSupport<IConnectionStateListener> {
	/**
	 * Notifies all the listeners that the state has changed.
	 * 
	 * @param oldState old state
	 * @param newState new state
	 */
	public void stateChanged(IConnection.State oldState, IConnection.State newState) {
		Object[] listeners;
		// The listener array is taken under the lock. Callbacks run outside it, so a listener
		// never runs while this monitor is held.
		synchronized (this) {
			listeners = getListenerArray();
		}
		for (Object listener : listeners) {
			((IConnectionStateListener) listener).connectionStateChanged(oldState, newState);
		}
	}
}
