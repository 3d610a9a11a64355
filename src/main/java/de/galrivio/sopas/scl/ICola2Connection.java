package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

/**
 * This interface is designed to provide support for TCP and USB connections.<br>
 * This interface is an interface offered to client application programmers. By using this interface a client can:<br>
 * - establish a connection<br>
 * - terminate a connection<br>
 * - control the state of the connection<br>
 * - give access to the {@link IDADevice} root nodes of a device<br>
 * 
 * Connection interface handling for example the ethernet connection between the PC and the device.<br>
 * <br>
 * 
 */
public interface ICola2Connection extends IConnection {

	// ========================================================================
	// Instance methods
	// ========================================================================
	/**
	 * This has nothing to do with the connection. It clears the hub addresses saved so far.
	 */
	public void clearHubaddresses();

	/**
	 * This terminates the connection and all its associated transport primitives.
	 * <p>
	 * If the connection is already broken, this methods does nothing.
	 * @param resetSensor. This parameter, if set to true will reset the sensor after terminating the connection.
	 * @throws IOException
	 *             If there is some communication error when device is forced to disconnect.
	 */
	public void disconnect(boolean resetSensor) throws IOException;

	/**
	 * Retrieves the device root node with a given remote path.<br>
	 * Note that the remote path can only be used if a valid connection is already established.
	 * 
	 * @param remotePath
	 *            The address of the device.
	 * @return The device root node or <i>null</i>, if no device could be found on the given remote path.
	 * @throws IOException
	 *             If there is some communication errors between the client and device.
	 */
	public IDADevice getDevice(List<RemotePath> remotePath) throws IOException;


	/**
	 * Retrieves the device information for the connected device.
	 * <p>
	 * This method can be used to validate if the device is available. The same is true for the methods {@link IConnection#connect()} and {@link IConnection#checkConnection(HubAddress)}.
	 * @return The device information.
	 * @throws NoSuchSubDeviceException
	 *             If no device could be found with the designated <code>hubAddress</code> parameter.
	 * @throws VersionIncompatibleException
	 *             if peer SOPAS version is incompatible.
	 * @throws IOException
	 *             If a communication error occurred.
	 */
	public IDeviceInfo getDeviceInfo(List<RemotePath> hubAddress) throws IOException;
	
	/**
	 * Takes the device object, whereas getDevice and getDeviceInfo take a list of RemotePath.
	 */
	public void reconnect(IDADevice device) throws IOException;

	/**
	 * Registers the observer for this connection.<br>
	 * The client can register an observer to this connection with this method. After that the client will receive all of the notifications from this connection.
	 * 
	 * @param observer
	 *            The observer.
	 */
	public void setSessionObserver(SessionObserver observer);

}
