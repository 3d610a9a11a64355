package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * implements a read variable request
 *
 */
final class ReadVariableOrder extends PingPongOrder {
	/**
	 * initialize the order
	 *
	 * @param msgQueue elements to be send are buffered here
	 * @param orderListener the listener that waits for completion
	 * @param identifier the request identifier 
	 * @param timeout the timeout interval in msec
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener, final ItemIdentifier identifier, final int timeout) {
		super.init(msgQueue, orderListener, timeout);
		// The outgoing message is set after super.init. A read request carries no body.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.READ_VAR_REQUEST, identifier, null);
	}

	/**
	 * checks the the incoming message matches the outgoing message type
	 *
	 * @param msg the incoming message
	 * @return true if the incoming message matches else false
	 */
	protected boolean applyFilter(final Napi4Message msg) {
		// A read response must also match the requested identifier. Any ERROR_RESPONSE is accepted
		// whatever its identifier, and it completes the order through notifyReceived, not
		// notifyError.
		return (msg.getType() == Napi4Message.READ_VAR_RESPONSE && getOutgoingMessage().getItemIdentifier().matches(msg.getItemIdentifier())) ||
				(msg.getType() == Napi4Message.ERROR_RESPONSE);
	}
}
