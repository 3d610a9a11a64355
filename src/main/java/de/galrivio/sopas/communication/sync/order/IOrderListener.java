package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * <code>IOrderListener</code> is an interface for order listeners needed by
 * orders.<br>
 * Listeners might need to be notified if an error occurred or if any message
 * should be answered.
 *
 */
public interface IOrderListener {
	

	/**
	 * Notifies the listener about the successful enqueueing to the message queue
	 */
	public void notifyScheduled();
	
	/**
	 * Should be triggered to notify the listener about a message that should be sent to
	 * the message queue.
	 * 
	 * @param msg the message that was sent
	 */
	public void notifySent(Napi4Message msg);
	
	/**
	 * Should be triggered to notify the listener about a message that it received through
	 * its handled order.
	 * 
	 * @param msg the message that the listener should be notified about.
	 */
	public void notifyReceived(Napi4Message msg);
	
	/**
	 * Should be triggered to notify the listener about the successfull finishing
	 * of the {@link IOrder}
	 * 
	 */
	public void notifyFinished();
	
	/**
	 * Should be triggered to notify the listener about an error that occurred while
	 * processing a certain message.
	 * 
	 * @param e the occurred exeption
	 */
	public void notifyError(Napi4Exception e);
	
}
