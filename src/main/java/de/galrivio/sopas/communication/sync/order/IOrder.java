package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * 
 * <code>IOrder</code> is the basic interface for sync based orders.<br>
 * {@link IOrder}s can be registered to a message queue in order to receive and send commands.<br>
 * Every {@link IOrder} has a respective {@link IOrderListener} that should be notified.
 */
public interface IOrder {
	
	/**
	 * Notifies the order about the successful enqueueing to the message queue
	 */
	public void notifyScheduled();
	
	/**
	 * Can be triggered to initiate sending the message of the order.
	 * <p>
	 * Note: Some orders do not send a message. These may ignore the call.
	 * 
	 * @param msg the message that was sent
	 */
	public void notifySent(Napi4Message msg);
	
	/**
	 * Can be triggered to initiate the order-handling of a message.
	 * 
	 * @param msg the message received from the caller.
	 */
	public void notifyReceived(Napi4Message msg);
	
	/**
	 * Notifies the order about an occurred error
	 * 
	 * @param e the occurred exception
	 */
	public void notifyError(Napi4Exception e);
	
	
}
