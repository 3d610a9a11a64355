package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * {@link AsyncPollingOrder} can be used to check if there are pending method results or previously registered
 * set Event Requests. 
 * <br><br>
 * Messages of these types are accepted by this order: 
 * <ul>
 * 		<li><code>Napi4Message.POLL_ASYNC_NOTHING_RESPONSE</code></li>
 * 		<li><code>Napi4Message.ERROR_RESPONSE</code></li>
 * 		<li><code>Napi4Message.METHOD_RESULT_REQUEST</code></li>
 * 		<li><code>Napi4Message.SET_EVENT_REQUEST</code></li>
 * </ul> 
 */
final class AsyncPollingOrder extends PingPongOrder {
	/**
	 * Template for every polling request, built once when the class loads. Each instance
	 * initializes its own outgoing message from it, so the shown code never sends or changes the
	 * template itself.
	 */
	private static final Napi4Message OUTGOING_MESSAGE;
	
	static {
		OUTGOING_MESSAGE = new Napi4Message();
		OUTGOING_MESSAGE.init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.POLL_ASYNC_REQUEST, null, null);
	}
	
	AsyncPollingOrder() {
		getOutgoingMessage().init(OUTGOING_MESSAGE);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout) {
		super.init(msgQueue, orderListener, timeout);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * The following is checked:
	 * <ul>
	 * 		<li>One of the following message types:</li>
	 * 		<ul>
	 * 			<li><code>Napi4Message.POLL_ASYNC_NOTHING_RESPONSE</code></li>
	 * 			<li><code>Napi4Message.METHOD_RESULT_REQUEST</code></li>
	 * 			<li><code>Napi4Message.SET_EVENT_REQUEST</code></li>
	 * 			<li><code>Napi4Message.ERROR_RESPONSE</code></li>
	 * 		</ul>
	 * </ul>
	 * 
	 * @param msg the received message
	 * 
	 * @return true if the given message is a match for this order
	 */
	@Override
	protected boolean applyFilter(Napi4Message msg) {
		// Matches by type only, since the poll request has no item identifier. Any of these
		// messages on the queue, including an error response from another exchange, satisfies this
		// order.
		return (msg.getType() == Napi4Message.POLL_ASYNC_NOTHING_RESPONSE
				|| msg.getType() == Napi4Message.METHOD_RESULT_REQUEST
				|| msg.getType() == Napi4Message.SET_EVENT_REQUEST
				|| msg.getType() == Napi4Message.ERROR_RESPONSE);
	}
}
