package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * {@link JoinNetworkOrder} can be used to make a remote sensor discoverable. 
 * <p>
 * This order accepts a {@link Napi4Message#JOIN_NETWORK_RESPONSE} or
 * an {@link Napi4Message#ERROR_RESPONSE}.
 */
final class JoinNetworkOrder extends PingPongOrder {
	/**
	 * {@inheritDoc}
	 */
	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer data) {
		super.init(msgQueue, orderListener, timeout);
		// No item identifier, so the filter matches by type alone. Any JOIN_NETWORK_RESPONSE or
		// error response on the queue is accepted.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.JOIN_NETWORK_REQUEST,
				null, data);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param msg the received message
	 * 
	 * @return true if the given message is a match for this order
	 */
	@Override
	protected boolean applyFilter(Napi4Message msg) {
		return (msg.getType() == Napi4Message.JOIN_NETWORK_RESPONSE) || msg.getType() == Napi4Message.ERROR_RESPONSE;
	}
}
