/*
 * Collects the connection ids found by the TMG box and SiLink box classes into one list, TMG
 * entries first, and builds the matching connection for an id by its type. The masterInfo argument
 * goes only to TmgBoxConnection; any other type throws IllegalArgumentException.
 */
package de.galrivio.iolink.communication;

import de.galrivio.iolink.tmg.v2.MasterInfo;

import java.util.ArrayList;
import java.util.List;

public class IoLinkConnectionFactory {
	public static List<ConnectionId> findConnectionIds() {
		final List<ConnectionId> result = new ArrayList<ConnectionId>();

		result.addAll(TmgBoxConnection.findConnectionIds());
		result.addAll(SiLinkBoxConnection.findConnectionIds());

		return result;
	}

	public static IIoLinkConnection createConnection(final ConnectionId connectionId, final String boxVersion, final MasterInfo masterInfo) {
		switch (connectionId.getConnectionType()) {
		case TMG_BOX:
			return new TmgBoxConnection(connectionId, boxVersion, masterInfo);

		case SILINK_BOX:
			return new SiLinkBoxConnection(connectionId, boxVersion);
		default:
			throw new IllegalArgumentException("The given connectionId is not supported: " + connectionId);
		}

	}
}
