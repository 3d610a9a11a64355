package de.galrivio.sopas.device.api;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

/**
 * Encapsulates the access to the sensor.
 * It provides access to all variables, files, events, conditions, methods and registers.
 * Every CID item is uniquely identified over its name.
 */
public interface IDADevice
{
	/**
	 * Adds a {@link DADeviceListener} to this device.
	 * 
	 * @param deviceListener
	 *            to be added to the device.
	 */
	void addDeviceListener( DADeviceListener deviceListener );

	/**
	 * Executes a {@link Collection} of jobs and returns a collection of already processed jobs in any order.
	 * The progress listener will be driven during the job executions.
	 * The method blocks the calling thread until all jobs are processed.
	 * 
	 * @param jobs
	 *            is the {@link Collection} of jobs which shall be executed.
	 * @param progressListener
	 *            is an instance of {@link DAProgressListener}, see detailed description there.
	 * @return an already processed {@link Collection} of {@link IDAJob}s.
	 * @throws DAException
	 *             is thrown if something is wrong.
	 * @see IDAJob
	 */
	Collection< ? extends IDAJob > executeJobs( Collection< ? extends IDAJob > jobs, DAProgressListener progressListener )
			throws DAException;

	/**
	 * Returns the installed CID as {@link InputStream} or {@code null}, if a CID was not installed.
	 * The zip-compressed CID can be saved as a file and later imported again.
	 * 
	 * @return an instance of {@link InputStream} or {@code null} if a CID was not installed.
	 */
	InputStream getCID();

	/**
	 * Returns the {@link IDAChannelInfo} which provides information about the channel.
	 * 
	 * @return instance of {@link IDAChannelInfo}.
	 */
	IDAChannelInfo getChannelInfo();

	/**
	 * Returns the {@link IDACondition} with the name {@code conditionName} which belongs to the device.
	 * The condition must be defined in the CID of the device. Otherwise the method returns {@code null}.
	 * 
	 * @param conditionName
	 *            is the name of the condition which shall be returned.
	 * @return the {@link IDACondition} with the name {@code conditionName} or {@code null}
	 *         if the CID does not contain the condition.
	 */
	IDACondition getCondition( String conditionName );

	/**
	 * Returns the {@link IDAEvent} with the name {@code eventName} which belongs to the
	 * device. The event must be defined in the CID of the device. Otherwise the method returns
	 * {@code null}.
	 * 
	 * @param eventName
	 *            is the name of the event which shall be returned.
	 * @return the {@link IDAEvent} with the name {@code eventName} or {@code null}
	 *         if the CID does not contain the event.
	 */
	IDAEvent getEvent( String eventName );

	/**
	 * Returns the {@link IDAFile} with the name {@code fileName} which belongs to the device.
	 * The file must be defined in the CID of the device. Otherwise
	 * the method returns {@code null}.
	 * 
	 * @param fileName
	 *            is the name of the file which shall be returned.
	 * @return the {@link IDAFile} with the name {@code fileName} or {@code null}
	 *         if the CID does not contain the file.
	 */
	IDAFile getFile( String fileName );

	/**
	 * Returns the {@link IDAMethod} with the name {@code methodName} which belongs to the
	 * device. The method must be defined in the CID of the device. Otherwise the method
	 * returns {@code null}.
	 * 
	 * @param methodName
	 *            is the name of the method which shall be returned.
	 * @return the {@link IDAMethod} with the name {@code methodName} or {@code null}
	 *         if the CID does not contain the method.
	 */
	IDAMethod getMethod( String methodName );

	/**
	 * Returns the {@link IDALegacyMethodRegister} which belongs to the device.
	 * 
	 * @return instance of {@link IDALegacyMethodRegister}.
	 */
	IDALegacyMethodRegister getMethodRegister();

	/**
	 * Returns the UID of the sensor. This method is usually not used by an API
	 * client (but only for device detection and/or checking the consistency of
	 * stored files). If the UID of the sensor is unknown, the method returns
	 * {@code null}.
	 * 
	 * @return UID of the sensor.
	 */
	Long getUID();

	/**
	 * Returns the {@link DAUserLevel} while the connection is open, otherwise null.
	 * 
	 * @return current {@link DAUserLevel} of device.
	 * @see #login(DAUserLevel, String)
	 */
	DAUserLevel getUserLevel();
	
	/**
	 * @return a list of all user levels that may be granted.
	 * An API client shall use these levels when retrieving a login {@code password}
	 * to be passed to {@link #login( DAUserLevel, String )}.
	 */
	List< DAUserLevel > getUserLevels();

	/**
	 * Returns the {@link IDAVariable} with the name {@code variableName} which belongs to the
	 * device. The variable must be defined in the CID of the device. Otherwise the
	 * method returns {@code null}.
	 * 
	 * @param variableName
	 *            is the name of the variable which shall be returned.
	 * @return the {@link IDAVariable} with the name {@code variableName} or {@code null}
	 *         if the CID does not contain the variable.
	 */
	IDAVariable getVariable( String variableName );

	/**
	 * Returns {@code true}, if the client has exclusive access.
	 * 
	 * @return {@code true}, if the client has exclusive access.
	 * @see #obtainExclusiveAccess()
	 */
	boolean hasExclusiveAccess();

	/**
	 * Returns {@code true}, if the device is online.
	 * 
	 * @return {@code true}, if the device is online.
	 */
	boolean isOnline();

	/**
	 * Returns {@code true}, if the device is in synchron mode.
	 * 
	 * @return {@code true}, if the device is in synchron mode.
	 */
	boolean isSynchron();

	/**
	 * Login to the device with the user level {@code role} and the
	 * password {@code password}.
	 * 
	 * @param role
	 *            The user role which wants to login.
	 * @param password
	 *            The corresponding password.
	 * @return {@code true}, if login successful, {@code false}, otherwise.
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	boolean login( DAUserLevel role, String password ) throws DAException;

	/**
	 * Logout from the device.
	 */
	void logout();

	/**
	 * Obtains the exclusive access to the device.
	 * No other API client can change any data on the device.
	 * 
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	void obtainExclusiveAccess() throws DAException;

	/**
	 * Returns the exclusive access to the device.
	 * After this call other clients can change the sensor data again.
	 * 
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	void releaseExclusiveAccess() throws DAException;

	/**
	 * Removes a given {@link DADeviceListener} from this device.
	 * 
	 * @param deviceListener
	 *            to be removed from device.
	 */
	void removeDeviceListener( DADeviceListener deviceListener );

	/**
	 * Sets the device mode.
	 * 
	 * @param mode
	 *            can be {@link DADeviceMode#RUN} or {@link DADeviceMode#MAINTENANCE} (see
	 *            definition there).
	 * @throws DAException
	 *             is thrown if an error occurs.
	 */
	void setDeviceMode( DADeviceMode mode ) throws DAException;
}
