/*
 * Creates UDP sockets that join the multicast group named by IP_ADDRESS, bound to UDP_LOCALPORT
 * when given or to any free port otherwise. Closes them by leaving that group first.
 */
package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MulticastSocketLifecycleStrategy implements IUDPSocketLifecycleStategy {
	@Override
	public DatagramSocket createSocket(final ConnectInfo scanInfo)
			throws IOException {

		final InetAddress groupAddress = InetAddress.getByName((String) scanInfo.get("IP_ADDRESS"));
		final MulticastSocket multicastSocket;
		if (scanInfo.containsKey("UDP_LOCALPORT")) {
			final int localPort = Integer.parseInt((String) scanInfo.get("UDP_LOCALPORT"));
			multicastSocket = new MulticastSocket(localPort);
		}
		else {
			multicastSocket = new MulticastSocket();
		}
		// If joining fails, the socket is closed before the exception is rethrown, so its port
		// stays unbound.
		try {
			multicastSocket.joinGroup(groupAddress);
		}
		catch (final IOException e) {
			multicastSocket.close();
			throw e;
		}
		return multicastSocket;
	}


	@Override
	public void closeSocket(final DatagramSocket socket, final ConnectInfo connectInfo)
			throws IOException {
		// The cast requires a socket made by createSocket. The group address is resolved again,
		// and the socket is closed even when leaveGroup throws.
		final MulticastSocket multicastSocket = (MulticastSocket) socket;
		try {
			multicastSocket.leaveGroup(InetAddress.getByName((String) connectInfo.get("IP_ADDRESS")));
		}
		finally {
			multicastSocket.close();
		}
	}
}
