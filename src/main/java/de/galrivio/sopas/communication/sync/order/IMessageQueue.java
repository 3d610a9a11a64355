package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * In MessageQueue every registered order sees every dispatched message and applies its own filter.
 * register throws ConnectException unless the queue is running.
 */
public interface IMessageQueue {
	/**
	 * Registers an IOrder at the queue, to be notified when
	 * corresponding message objects are received.
	 * 
	 * @param order the order that wants to be notified
	 * 
	 * @throws ConnectException if the queue is not running
	 */
	public void register(IOrder order) throws ConnectException;
	
	/**
	 * Unregisters an IOrder at the queue, to NOT be notified when
	 * corresponding message objects are received anymore.
	 * 
	 * @param order the order that wants to be unregistered
	 */
	public void unregister(IOrder order);
	
	/**
	 * Puts a new Napi4Message on the queue, so that the corresponding orders
	 * are notified.
	 * 
	 * @param msg the message to be queued
	 */
	public void enqueue(Napi4Message msg);
}
