package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;

/**
 * An interface used to abstract a connection between the client and a device.
 * 
 */
public interface IConnection {

	// ========================================================================
	// Inner types
	// ========================================================================

	/**
	 * The possible states of a {@link IConnection}.
	 * 
	 */
	public static enum State {
		/**
		 * The values passed to ConnectionObserver.reportStateChanged. GOING_ONLINE and
		 * GOING_OFFLINE lie between OFFLINE and ONLINE.
		 */
		OFFLINE, GOING_ONLINE, ONLINE, GOING_OFFLINE
	}

	// ========================================================================
	// Instance methods
	// ========================================================================

	/**
	 * Adds a new state change listener to the receiver.
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addStateChangedListener(IConnectionStateListener listener);

	/**
	 * Checks the connection to the device with the given hub address.
	 * 
	 * @param hubAddr
	 *            The address of the device.
	 * @return The ident of the device.
	 * @throws IOException
	 *             If a communication error occurred.
	 */
	public DeviceIdent checkConnection(HubAddress hubAddr) throws IOException;

	/**
	 * Before transferring data to a device, it is needed to initiate a connection to the device. This is necessary to allow some inital protocol interaction in order to handle for example the
	 * extended SOPAS naming scheme, the authorization handling, etc.
	 * <p>
	 * If the connection is already established, this methods does nothing.
	 * 
	 * @throws IOException
	 *             If a communication error occurred.
	 * @throws VersionIncompatibleException
	 *             if peer SOPAS version is incompatible.
	 */
	public void connect() throws IOException;

	/**
	 * This terminates the connection and all its associated transport primitives.
	 * <p>
	 * If the connection is already broken, this methods does nothing.
	 * 
	 * @throws IOException
	 *             If a communication error occurred.
	 */
	public void disconnect() throws IOException;
	
	/**
	 * Gets the {@link ConnectionInterceptor} set to the receiver.
	 * 
	 * @see ConnectionInterceptor
	 */
	public ConnectionInterceptor getConnectionInterceptor();

	/**
	 * The observer is consulted after protocol operations. By default it returns PASS on success
	 * and THROW on failure.
	 */
	public ConnectionObserver getConnectionObserver();

	/**
	 * This method gets the root node of the connected device.
	 * @return the root node for this device
	 * @throws IOException communication error
	 */
	 public IDADevice getRootDevice() throws IOException;

	/**
	 * Retrieves the current state of this connection.
	 * 
	 * @return The current state of this connection.
	 * @see State
	 */
	public State getState();
	
	/**
	 * This method checks if the receiver is a Cola2 (Cola-B) connection or not.<br>
	 * If the method returns <i>true</i> then one can safely cast the receiver to the {@link ICola2Connection} interface.
	 * 
	 * @return <i>true</i> if the receiver implements {@link ICola2Connection}, <i>false</i> otherwise.
	 */
	public boolean isCola2Connection();

	/**
	 * This method checks if the receiver is a Cola (Cola-A) connection or not.<br>
	 * If the method returns <i>true</i> then one can safely cast the receiver to the {@link IColaConnection} interface.
	 * 
	 * @return <i>true</i> if the receiver implements {@link IColaConnection}, <i>false</i> otherwise.
	 */
	public boolean isColaConnection();

	/**
	 * Removes a state change listener from the receiver.
	 * <p>
	 * If the listener has not been registered, the method does nothing.
	 * 
	 * @param listener
	 *            The listener to be removed.
	 */
	public void removeStateChangedListener(IConnectionStateListener listener);
	
	/**
	 * Sets a cache factory to this connection. Allows to change the caching policy of this connection.
	 * @param cacheFactory 
	 */
	public void setCacheFactory(CacheFactory cacheFactory);

	public void setConnectionInterceptor(ConnectionInterceptor interceptor);

	/**
	 * An observer learns its connection through ConnectionObserver.setConnection, which is
	 * documented as being for the library only.
	 */
	public void setConnectionObserver(ConnectionObserver observer);

	/**
	 * Paired with setEventPollingEnabled. The matching observer hooks are
	 * reportAsyncPollingDisabled and reportAsyncPollingEnabled.
	 */
	public void setEventPollingDisabled(IDADevice device);

	public void setEventPollingEnabled(IDADevice device, int interval);
	
	/**
	 * Sets a {@link TimeoutProvider} which can override various default timeout values used by this connection.
	 */
	public void setTimeoutProvider(TimeoutProvider timeoutProvider);

	/**
	 * Returns a {@link ICola2Connection} or <i>null</i> if no such connection is available.
	 */
	public ICola2Connection toCola2Connection();

	/**
	 * Counterpart of toCola2Connection for IColaConnection. Check isColaConnection before calling
	 * it.
	 */
	public IColaConnection toColaConnection();
	
}
