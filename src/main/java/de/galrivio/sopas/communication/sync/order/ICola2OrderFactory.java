package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Cola2 specific order factory is able to construct orders with additional cola2
 * specific functionality.
 * <br>See superinterface {@link IOrderFactory} for more information.
 */
public interface ICola2OrderFactory extends IOrderFactory {

	/**
	 * Returns a new Cola2 specific join network order, that is able to make a sensor discoverable.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param timeout the time to wait for a response message
	 * @param data the network parameters
	 * @return a join network order, constructed with the passed arguments
	 * 
	 */
	IOrder getJoinNetworkOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer data);

	/**
	 * Returns a new Cola2 specific Remote Find Me order that is able to force a Cola2 sensor to show a visible reaction
	 * signalizing its address.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param ipAddress the ip address of the sensor
	 * @param port the port of the sensor
	 * @param duration duration of the reaction in deciseconds. A value of 0 will use the default value of the sensor.
	 * @param timeout the time to wait for a response message
	 * @return a remote find me order, constructed with the passed arguments
	 */
	IOrder getRemoteFindMeOrder(IMessageQueue msgQueue, IOrderListener orderListener, byte[] ipAddress, int port,
			int duration, int timeout);

	/**
	 * Returns a new Cola2 specific Remote Set Network Address Order.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener {@link IOrderListener} for notifications
	 * @param identifier address bytes appended to the payload after the current address
	 * @param meisterbusAddress current address of the sensor
	 * @param ipAddress new ip address of the sensor
	 * @param subnetMask new subnet mask. Needed parameter for the network stack.
	 * @param gateway the ip address of the default gateway to use. Needed parameter for the network stack.
	 * @param persistent true if the configuration should be stored persistently in flash; else false
	 * @param timeout the time to wait for a response message
	 * @return a new remote set network address order, constructed with the passed arguments.
	 */
	IOrder getRemoteSetNetworkAddressOrder(IMessageQueue msgQueue, IOrderListener orderListener, byte[] identifier, int meisterbusAddress,
			byte[] ipAddress, byte[] subnetMask, byte[] gateway, boolean persistent, int timeout);

	/**
	 * Returns a new Cola2 specific Remote Scan Order.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param timeout the time to wait for a response
	 * @param address cola2 sensor address
	 * @return a remote scan order
	 */
	IOrder getRemoteScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, int address);
	/**
	 * Returns a Cola2 specific DX Scan Order.
	 * @param msgQueue {@link IMessageQueue} to register the order to
	 * @param orderListener an {@link IOrderListener} for notifying
	 * @param timeout the time to wait for a response
	 * @param address cola2 sensor address, or -1 to send the request without data
	 * @return a DX scan order
	 */
	IOrder getDXScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, int address);

}
