package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * implements a terminate method order
 *
 */
final class TerminateMethodOrder extends PingPongOrder {
	/**
	 * initializes the order
	 *
	 * @param msgQueue elements to sent are buffered here
	 * @param orderListener the listener that waits for the completion
	 * @param identifier the request identifier
	 * @param timeout the timeout interval in msec
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener, final ItemIdentifier identifier, final int timeout) {
		super.init(msgQueue, orderListener, timeout);
		// Sent after super.init so the order is in state 1. A terminate request carries no body.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.TERMINATE_METHOD_REQUEST, identifier, null);
	}

	/**
	 * checks if the incoming message is the anticipates message 
	 *
	 * @param msg the incoming message 
	 * @return true if the incoming message is the anticipates message else false
	 */
	protected boolean applyFilter(final Napi4Message msg) {
		// Only a TERMINATE_METHOD_RESPONSE for the same identifier matches. An ERROR_RESPONSE ends
		// the order whatever its identifier.
		return (msg.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE && getOutgoingMessage().getItemIdentifier().matches(msg.getItemIdentifier())) ||
				(msg.getType() == Napi4Message.ERROR_RESPONSE);
	}
}
