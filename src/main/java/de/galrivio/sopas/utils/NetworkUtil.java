/*
 * Derives the IPv4 netmask of the local interface that holds a given address from that address's
 * network prefix length.
 */
package de.galrivio.sopas.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

@SuppressWarnings("javadoc")
public final class NetworkUtil {

	public static InetAddress getNetmask(InetAddress hostAddress) throws IOException {
		NetworkInterface networkInterface = NetworkInterface.getByInetAddress(hostAddress);
		if (networkInterface == null) {
			throw new NoNetmaskException("No netmask available for hostAddress");
		}

		for (final InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
			if (interfaceAddress.getAddress().equals(hostAddress)) {
				final short prefixLength = interfaceAddress.getNetworkPrefixLength();
				if (prefixLength > 32) {
					return InetAddress.getByAddress(new byte[4]);
				}

				// Prefix 24 shifts all ones left by 8, giving 0xFFFFFF00; the shifts and byte
				// casts below keep eight bits each, giving 255.255.255.0.
				final int netmask = 0xffffffff << (32 - prefixLength);
				final int octet1 = netmask >> 24;
				final int octet2 = netmask >> 16;
				final int octet3 = netmask >> 8;
				final int octet4 = netmask;

				return InetAddress.getByAddress(new byte[] { (byte)octet1, (byte)octet2, (byte)octet3, (byte)octet4, });
			}
		}

		return InetAddress.getByAddress(new byte[4]);

	}

}
