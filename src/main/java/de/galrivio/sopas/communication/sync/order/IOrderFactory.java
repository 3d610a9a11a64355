package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * 
 * {@link IOrderFactory} should be used for creating orders for the {@link MessageQueue}.
 *
 */
public interface IOrderFactory {
	
	/**
	 * Constructs a new async polling order and returns it.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param timeout the time to wait for a response message
	 * @return returns an asynch polling order, constructed with the passed arguments
	 */
	public IOrder getAsyncPollingOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout);
	
	/**
	 * Returns a new invoke method order, constructed with the passed
	 * data.<br>
	 * <b>Warning:</b> The data will be used internally, it will not be
	 * copied. Do not change the contents of
	 * the data after passing it to the factory.
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the method to be invoked
	 * @param data the {@link ByteBuffer} holding the data to be put into the method request
	 * @param timeout the time to wait for an ACK response message 
	 * @return the new order constructed with the passed arguments
	 */
	public IOrder getInvokeMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout);
	
	/**
	 * Returns a new Login Logout order (a variant of the invoke method order),
	 * constructed with the passed data.
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the method to be invoked
	 * @param data the {@link ByteBuffer} holding the data to be put into the method request
	 * @param timeout the time to wait for an ACK response message 
	 * @return the new order constructed with the passed arguments
	 */
	public IOrder getLoginLogoutOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout);
	
	/**
	 * Returns a new receive method result order, constructed with the passed
	 * identifier.
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the method result to be received
	 * @return the new order constructed with the passed arguments
	 */
	public IOrder getReceiveMethodResultOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier);
	
	/**
	 * Returns a new terminate method order, constructed with the passed
	 * identifier.
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the method to be terminated
	 * @param timeout the time to wait for an ACK response message 
	 * @return the new order constructed with the passed arguments 
	 */
	public IOrder getTerminateMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, int timeout);
	
	/**
	 * Constructs a new read varaible order, constructed with the passed
	 * identifier.<br>
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the variable to be read
	 * @param timeout the time to wait for a response message 
	 * @return the new order constructed with the passed arguments
	 */
	public IOrder getReadVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, int timeout);
	
	/**
	 * Returns a new receive event order.
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @return the new order constructed with the passed arguments
	 */
	public IOrder getReceiveEventOrder(IMessageQueue msgQueue, IOrderListener orderListener);
	
	/**
	 * Returns a new set event state order, constructed with the passed
	 * data.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the event
	 * @param data the {@link ByteBuffer} holding the data to be put into the request
	 * @param timeout the time to wait for an ACK response message 
	 * 
	 * @return the new order constructed with the passed arguments 
	 */
	public IOrder getSetEventStateOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout);
	
	/**
	 * Returns a new write variable order, constructed with the passed
	 * data.<br>
	 * This order takes an identifier referencing the variable to be written.
	 * 
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param identifier {@link ItemIdentifier} serving the variable to be written
	 * @param data the {@link ByteBuffer} holding the data to be put into the request
	 * @param timeout the time to wait for an ACK response message 
	 * @return the new order constructed with the passed arguments 
	 */
	public IOrder getWriteVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout);

}
