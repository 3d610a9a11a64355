/*
 * Builds each kind of order by creating the concrete order class, calling its init with the
 * caller's queue, listener, timeout and payload, and returning it typed as IOrder. Most methods
 * pass their arguments straight through. The Cola2 remote scan, DX scan, find me and set network
 * address methods first pack integers and byte arrays into a ByteBuffer payload in a fixed byte
 * order. Invoke method and login/logout orders share one class and differ only in the variant flag
 * given to init. Each call returns a new order.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * The {@link OrderFactory} constructs orders for the following types of invocations:
 * <br>invoking a method
 * <br>login / logout
 * <br>receiving a method result
 * <br>terminating a method
 * <br>reading a variable
 * <br>writing a variable
 * <br>receiving an event
 * <br>setting an event state
 * <br>asynchronous polling
 * <br>Cola2 specific remote scan, DX scan, find me, join network and set network address
 *
 */
public final class OrderFactory implements ICola2OrderFactory {

	/**
	 * Constructs a new {@link OrderFactory}.
	 */
	public OrderFactory() {
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	public IOrder getAsyncPollingOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout) {
		// The constructor has already copied the fixed poll request into the outgoing message, so
		// init only binds queue, listener and timeout.
		IOrder order = null;
		order = new AsyncPollingOrder();
		((AsyncPollingOrder)order).init(msgQueue, orderListener, timeout);
		return order;		
	}	
	
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getInvokeMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout) {

		IOrder order = null;
		// The final false selects the full variant, which accepts invocation responses, method
		// result requests and terminate responses for the item; init throws
		// IllegalArgumentException for a null identifier.
		order = new InvokeMethodOrder();
		((InvokeMethodOrder)order).init(msgQueue, orderListener, identifier, data, timeout, false);
		return order;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getLoginLogoutOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout) {

		IOrder order = null;
		// The final true selects the login/logout variant, which accepts only a method result
		// request for the same item or an error response.
		order = new InvokeMethodOrder();
		((InvokeMethodOrder)order).init(msgQueue, orderListener, identifier, data, timeout, true);
		return order;
	}

	/**
	 * {@inheritDoc}
	 */
	public IOrder getReceiveMethodResultOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier) {

		IOrder order = null;
		order = new ReceiveMethodResultOrder();
		((ReceiveMethodResultOrder)order).init(msgQueue, orderListener, identifier);
		return order;
	}	
	
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getTerminateMethodOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, int timeout) {
		IOrder order = null;
		order = new TerminateMethodOrder();
		((TerminateMethodOrder)order).init(msgQueue, orderListener, identifier, timeout);
		return order;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getReadVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, int timeout) {

		IOrder order = null;
		order = new ReadVariableOrder();
		((ReadVariableOrder)order).init(msgQueue, orderListener, identifier, timeout);
		return order;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getReceiveEventOrder(IMessageQueue msgQueue, IOrderListener orderListener) {
		IOrder order = null;

		// This order is initialized from queue and listener alone, with no identifier or timeout.
		order = new ReceiveEventOrder();
		((ReceiveEventOrder)order).init(msgQueue, orderListener);
		return order;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getSetEventStateOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout) {

		IOrder order = null;
		order = new SetEventStateOrder();
		((SetEventStateOrder)order).init(msgQueue, orderListener, identifier, data, timeout);
		return order;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IOrder getWriteVariableOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			ItemIdentifier identifier, ByteBuffer data, int timeout) {
		IOrder order = null;
		order = new WriteVariableOrder();
		((WriteVariableOrder)order).init(msgQueue, orderListener, identifier, data, timeout);
		return order;
	}

	/**
	 * {@inheritDoc}
	 */
	public IOrder getRemoteScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, int address) {
	  IOrder order = null;
	  order = new RemoteScanOrder();
	  // The address is packed high byte first into two bytes, keeping only its low 16 bits: 0x1234
	  // gives 0x12, 0x34, and 70000 (0x11170) gives 0x11, 0x70.
	  byte[] addressBytes = new byte[] { (byte) (address >>> 8), (byte) address };
      final ByteBuffer data = new ByteBuffer().append(addressBytes);		
		((RemoteScanOrder)order).init(msgQueue, orderListener, timeout, data);
	  return order;
	}

	/**
	 * {@inheritDoc}
	 */
	public IOrder getDXScanOrder(IMessageQueue msgQueue, IOrderListener orderListener, int tmeout, int address) {
		DXScanOrder order = null;
		order = new DXScanOrder();
		// Only exactly -1 sends the request without payload; any other value, negatives included,
		// is packed like the remote scan address, so -2 gives 0xFF, 0xFE.
		if(address != -1) {
			byte[] addressBytes = new byte[] { (byte) (address >>> 8), (byte) address };
			final ByteBuffer data = new ByteBuffer().append(addressBytes);
			order.init(msgQueue, orderListener, tmeout, data);
		}
		else {
			order.init(msgQueue, orderListener, tmeout, null);
		}
		return order;
	}

	/**
	 * {@inheritDoc}
	 * <br><br>
	 * The payload built here has this structure:
	 * <table border="1">
	 * 	<tr><td>byte 0-1</td><td>port</td></tr>
	 * 	<tr><td>next bytes</td><td>ip address</td></tr>
	 * 	<tr><td>last 2 bytes</td><td>duration</td></tr>
	 * </table>
	 */
	public IOrder getRemoteFindMeOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			byte[] ipAddress, int port, int duration, int timeout) {
		// The port goes first, high byte first: 2112 (0x0840) gives 0x08, 0x40.
		byte[] addressBytes = new byte[] { (byte) (port >>> 8), (byte) port };
		
		// putInt writes the duration big-endian into four bytes, so bytes 2 and 3 hold its low 16
		// bits: 300 (0x012C) gives 00 00 01 2C. 40000 becomes short -25536, written as FF FF 9C
		// 40, so 0x9C, 0x40 are still appended.
		byte[] durationAsBytes = java.nio.ByteBuffer.allocate(4).putInt((short) duration).array();
		ByteBuffer data = new ByteBuffer();
		data.append(addressBytes);
		// The ip address is appended as given, whatever its length, so the payload is 4 +
		// ipAddress.length bytes.
		data.append(ipAddress);
		data.append(durationAsBytes[2]);
		data.append(durationAsBytes[3]);
		
		IOrder order = new RemoteFindMeOrder();
		((RemoteFindMeOrder)order).init(msgQueue, orderListener, timeout, data);
		return order;
	}
	

	/**
	 * {@inheritDoc}
	 */
	public IOrder getJoinNetworkOrder(IMessageQueue msgQueue, IOrderListener orderListener,
			int timeout, ByteBuffer data) {
		// The caller's payload is passed on unchanged; no packing happens here.
		IOrder order = null;
		order = new JoinNetworkOrder();
		((JoinNetworkOrder)order).init(msgQueue, orderListener, timeout, data);
		return order;
	}

	/**
	 * {@inheritDoc}
	 */
	public IOrder getRemoteSetNetworkAddressOrder(IMessageQueue msgQueue, IOrderListener orderListener, byte[] meisterbusAddress, int oldMeisterbusAddress,
			byte[] ipAddress, byte[] subnetMask, byte[] gateway, boolean multiUse,
			int timeout) {
		IOrder order;

		// The old address is packed high byte first into two bytes, keeping its low 16 bits:
		// 0x0102 gives 0x01, 0x02.
		byte[] buf = new byte[] { (byte) (oldMeisterbusAddress >>> 8), (byte) (oldMeisterbusAddress) };
		ByteBuffer content = new ByteBuffer();
		content.append(buf);
		// meisterbusAddress, ipAddress, subnetMask and gateway follow in this order as given, so
		// each field's length comes from its array and the receiver can tell them apart only by
		// position.
		content.append(meisterbusAddress);
		content.append(ipAddress);
		content.append(subnetMask);
		content.append(gateway);
		// A last byte holds 1 when multiUse is true and 0 otherwise, so the payload is 3 bytes
		// plus the lengths of the four arrays.
		if (multiUse) {
			content.append((byte) 1);
		} else {
			content.append((byte) 0);
		}
		order = new RemoteSetNetworkAddressOrder();
		((RemoteSetNetworkAddressOrder)order).init(msgQueue, orderListener, timeout, content);
		return order;
	}
}
