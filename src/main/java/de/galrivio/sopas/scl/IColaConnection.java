package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.List;

/**
 * An interface used to abstract a connection between the SOPAS client and a device.<br>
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
public interface IColaConnection extends IConnection, ICommLogObservable {

	/**
	 * Connects to a given device.
	 * 
	 * @param device
	 * @throws IOException
	 *             if no connection was established
	 */
	public void connectDevice(IDADevice device) throws IOException;

	/**
	 * Counterpart of connectDevice, but unlike it this declares no IOException.
	 */
	public void disconnectDevice(IDADevice device);

	/**
	 * Returns the device with the given hub address.
	 * 
	 * @param hubAddreess
	 * @return Returns the device
	 * @throws IOException
	 *             This is thrown if a communication error occures
	 */
	public IDADevice getDevice(List<Integer> hubAddreess) throws IOException;

	/**
	 * Returns the deviceInfo of an IDADevice if it is already connected. If the device is not connected, null is returned. Shall be used in SOPAS ET environment to avoid additional communication
	 * overhead.
	 * 
	 * @param device
	 * @return deviceInfo of an IDADevice if device is connected
	 */
	public IDeviceInfo getDeviceInfo(IDADevice device);

	/**
	 * These overloads declare IOException, unlike getDeviceInfo(IDADevice), which is meant to
	 * avoid extra communication. Here the address is a HubAddress, while getDevice and listDevices
	 * take a List of Integer.
	 */
	public IDeviceInfo getDeviceInfo(HubAddress hubAddr) throws IOException;

	public IDeviceInfo getDeviceInfo(IDADevice device, HubAddress hubAddr) throws IOException;
	
	/**
	 * This method tries to retrieve all devices that are found by the underlying mechanism.
	 * 
	 * @return all device details
	 * @throws IOException
	 *             This is thrown if a communication error occurs
	 */
	public List<IDeviceInfo> listDevices() throws IOException;

	public List<IDeviceInfo> listDevices(boolean withSubDevices) throws IOException;

	/**
	 * Returns the sub devices of a device.
	 * 
	 * @param hubAddress
	 * @return Returns the list of device infos
	 * @throws IOException
	 *             This is thrown if a communication error occures
	 */
	public List<IDeviceInfo> listDevices(List<Integer> hubAddress) throws IOException;

	/**
	 * Returns the sub devices of a device.
	 * 
	 * @param hubAddress
	 * @param doNotBind
	 *            else the connection will be left connected
	 * @return Returns the list of device infos
	 * @throws IOException
	 *             This is thrown if a communication error occures
	 */
	public List<IDeviceInfo> listDevices(List<Integer> hubAddress, boolean doNotBind) throws IOException;

	/**
	 * Lists all devices which are attached to a rootnode
	 * 
	 * @param hubAddres
	 * @param doNotBind
	 *            Bind will be closed or not
	 * @param root
	 *            Root node
	 * @return list of IDeviceInfo objects
	 * @throws IOException
	 */
	public List<IDeviceInfo> listDevices(List<Integer> hubAddres, boolean doNotBind, IDADevice root) throws IOException;
}
