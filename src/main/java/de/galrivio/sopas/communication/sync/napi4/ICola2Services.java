package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * 
 * The Server service interface of the NAPI4 specification.
 */
public interface ICola2Services extends IColaServices {

	/**
	 * Terminates the sessions opened between client and server.
	 * 
	 * @throws Napi4Exception
	 */
	void closeSession() throws Napi4Exception;

	/**
	 * Disconnect the NAPI port.
	 * 
	 * @param isTx Transmission direction of the port
	 */
	void disconnect(boolean isTx);

	/**
	 * Triggers a "find-me" signal via an up- and running node inside the same network.
	 * 
	 * @param data
	 * @throws Napi4Exception
	 */
	void findMeRemote(ByteBuffer data) throws Napi4Exception;

	/**
	 * Joins two networks by specifying one node of a distant network, that is also being
	 * reachable from the local network.
	 * 
	 * @param data
	 * @throws Napi4Exception
	 */
	void joinNetwork(ByteBuffer data) throws Napi4Exception;

	/**
	 * Initiates or continues a client - server communication.
	 * 
	 * @throws Napi4Exception
	 */
	void openSession() throws Napi4Exception;

	/**
	 * Scans for DX coded nodes.
	 * 
	 * @param data
	 * @throws Napi4Exception
	 */
	void scanDX(ByteBuffer data) throws Napi4Exception;

	/**
	 * Triggers a scan of the remote network via an up- and running node inside the same network.
	 * 
	 * @param data
	 * @throws Napi4Exception
	 */
	void scanRemote(ByteBuffer data) throws Napi4Exception;

	/**
	 * Sets a new network address to an offline node inside a distant network by using an online-node
	 * inside the same network.
	 * 
	 * @param data
	 * @throws Napi4Exception
	 */
	void setNetworkAddresRemote(ByteBuffer data) throws Napi4Exception;

	/**
	 * Streams data.
	 * 
	 * @throws Napi4Exception
	 */
	void streamData() throws Napi4Exception;

	/**
	 * Terminates all open calls of all sessions.
	 */
	void terminateSession();
}
