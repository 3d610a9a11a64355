/*
 * Sends a SET_EVENT_STATE_REQUEST with the given identifier and body, and completes through
 * PingPongOrder on the matching response or on an error response.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

final class SetEventStateOrder extends PingPongOrder {
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener, final ItemIdentifier identifier, final ByteBuffer body, final int timeout) {
		super.init(msgQueue, orderListener, timeout);
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.SET_EVENT_STATE_REQUEST, identifier, body);
	}

	/**
	 * An ERROR_RESPONSE is accepted whatever its identifier and ends the order, while a response
	 * for another identifier is ignored.
	 */
	protected boolean applyFilter(final Napi4Message msg) {
		return (msg.getType() == Napi4Message.SET_EVENT_STATE_RESPONSE && getOutgoingMessage().getItemIdentifier().matches(msg.getItemIdentifier())) ||
				(msg.getType() == Napi4Message.ERROR_RESPONSE);
	}
}
