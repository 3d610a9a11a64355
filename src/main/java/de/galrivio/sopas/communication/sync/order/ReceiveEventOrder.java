package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * implements a receive event order
 *
 */
final class ReceiveEventOrder extends OrderBase {
	/**
	 *
	 * @param msgQueue the message queue
	 * @param orderListener the connected listener
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener) {
		super.init(msgQueue, orderListener);
		stateChanged(STATE_INITIALIZED);
	}

	public void notifyScheduled() {
		getOrderListener().notifyScheduled();
		// The listener is told before the state moves to 2. After that the order stays in state 2
		// and never unregisters itself.
		stateChanged(STATE_SCHEDULED);
	}

	public void notifySent(final Napi4Message msg) {
		//nothing to do
	}
	
	public void notifyReceived(final Napi4Message msg) {
		// Every SET_EVENT_REQUEST is forwarded, whatever the state or identifier. The order keeps
		// listening afterwards.
		if (msg.getType() == Napi4Message.SET_EVENT_REQUEST) {
			getOrderListener().notifyReceived(msg);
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
		// Only init (to 1) and 1 to 2 are allowed, so a second notifyScheduled throws.
		if (!(newState == STATE_INITIALIZED
			|| (getState() == STATE_INITIALIZED && newState == STATE_SCHEDULED)))
		{
			throw new IllegalStateException("Can't change from state " + getState() + " to state " + newState);
		}
		setState(newState);
	}
}
