package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * {@link InvokeMethodOrder} can be used to perform method invocations
 * on the server set in the underlying {@link ItemIdentifier}. 
 * <p>
 * In the login/logout variant only a method result request for the same item
 * or an error response is accepted; otherwise method invocation responses,
 * method result requests and terminate method responses for the same item
 * as well as error responses are accepted.
 */
final class InvokeMethodOrder extends PingPongOrder {
	/**
	 * Set only by init and read by applyFilter to choose between the two accepted message sets.
	 */
	public boolean m_loginLogoutVariant;  // true for the login/logout variant
	/**
	 * {@inheritDoc}
	 */
	public void init(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier ident,
			ByteBuffer buf, int timeout, boolean loginLogoutVariant) {
		super.init(msgQueue, orderListener, timeout);
		// The check runs after super.init, so a rejected call has already stored queue and
		// listener. applyFilter dereferences the outgoing identifier, so it cannot be null.
		if(ident == null) {
			throw new IllegalArgumentException();
		}
		m_loginLogoutVariant = loginLogoutVariant;
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.METHOD_INVOCATION_REQUEST, ident, buf);
		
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
		if (m_loginLogoutVariant){
			// This variant ignores METHOD_INVOCATION_RESPONSE and waits for the result request of
			// the same item. In both variants ERROR_RESPONSE matches whatever its item.
			return ((getOutgoingMessage().getItemIdentifier().matches(msg.getItemIdentifier())
					&& msg.getType() == Napi4Message.METHOD_RESULT_REQUEST)
					|| msg.getType() == Napi4Message.ERROR_RESPONSE);
		} 
		else {
			return (getOutgoingMessage().getItemIdentifier().matches(msg.getItemIdentifier())
					&& (msg.getType() == Napi4Message.METHOD_INVOCATION_RESPONSE
					|| msg.getType() == Napi4Message.METHOD_RESULT_REQUEST
					|| msg.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE
					))
					|| msg.getType() == Napi4Message.ERROR_RESPONSE;
		}
	
	}
}
