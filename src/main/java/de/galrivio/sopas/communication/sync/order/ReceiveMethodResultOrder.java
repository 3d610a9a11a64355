/*
 * Waits for a METHOD_RESULT_REQUEST whose identifier matches the one given to init and passes it
 * to the listener. It sends nothing and arms no timer, so notifySent and notifyError do nothing.
 * Once notifyScheduled has moved it to STATE_SCHEDULED, the first match unregisters it and moves
 * it to STATE_FINISHED.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * implements a receive method result order
 *
 */
final class ReceiveMethodResultOrder extends OrderBase {
	/**
	 * Set by init; each incoming message's identifier is compared with it, so init must run before
	 * notifyReceived.
	 */
	private ItemIdentifier m_methodIdentifier;

	/**
	 *
	 * @param msgQueue the message queue
	 * @param orderListener the connected listener
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener, final ItemIdentifier methodIdentifier) {
		super.init(msgQueue, orderListener);
		m_methodIdentifier = methodIdentifier;
		stateChanged(STATE_INITIALIZED);
	}

	public void notifyScheduled() {
		getOrderListener().notifyScheduled();
		stateChanged(STATE_SCHEDULED);
	}

	public void notifySent(final Napi4Message msg) {
		//nothing to do
	}

	public void notifyReceived(final Napi4Message msg) {
		if (msg.getType() == Napi4Message.METHOD_RESULT_REQUEST &&
			m_methodIdentifier.matches(msg.getItemIdentifier()))
		{
			// The order is unregistered and the listener notified before the state change. So if a
			// match arrives before notifyScheduled, the listener has already been told when the
			// INITIALIZED to FINISHED step throws IllegalStateException.
			getMsgQueue().unregister(this);
			getOrderListener().notifyReceived(msg);
			stateChanged(STATE_FINISHED);
		}
	}

	public void notifyError(final Napi4Exception e) {
		//nothing to do
	}

	/**
	 * changes the order state
	 *
	 * @param newState the new state
	 */
	private void stateChanged(final int newState) {
		if (!(newState == STATE_INITIALIZED
			|| (getState() == STATE_INITIALIZED && newState == STATE_SCHEDULED)
			|| (getState() == STATE_SCHEDULED && newState == STATE_FINISHED)))
		{
			throw new IllegalStateException("Can't change from state " + getState() + " to state " + newState);
		}
		setState(newState);
	}
}
