package de.galrivio.iolink.communication.silink.driver;

/**
 * Represents an interface for SiLink drivers.
 */
public interface IDriver
{
	/**
	 * Opens the connection to the given SiLink box.
	 *
	 * @throws DriverException Error opening the given SiLink box
	 */
	void open() throws DriverException;

	/**
	 * Closes the connection to the SiLink box.
	 *
	 * @throws DriverException Error closing the connection to the SiLink box.
	 */
	void close() throws DriverException;

	/**
	 * Resets the SiLink box.
	 *
	 * @throws DriverException The SiLink box could not be reset.
	 * @throws InterruptedException The thread has been interrupted while waiting for the reset to finish.
	 */
	void resetSiLinkBox() throws DriverException, InterruptedException;

	/**
	 * Sets the SiLink Box into Bootloader mode to prepare it for firmware updates.
	 *
	 * @throws DriverException The SiLink box could not be set into bootloader mode.
	 * @throws InterruptedException The thread has been interrupted while waiting for the command to finish.
	 */
	void setBootloaderMode() throws DriverException, InterruptedException;

	/**
	 * Resets a port on the SiLink-Box.
	 *
	 * @param port The IOL Port to reset.
	 * @throws DriverException Resetting the port was not possible
	 * @throws InterruptedException The thread has been interrupted while waiting for the reset to finish.
	 */
	void resetPort(final int port) throws DriverException, InterruptedException;

	/**
	 * Sets the wakeup pin of the SiLink-Box.
	 *
	 * @param wakeUp If true, the wakeup pin is set.
	 * @throws DriverException The wakeup pin could not be set.
	 * @throws InterruptedException The thread has been interrupted while waiting for the command to finish.
	 */
	void setWakeUp(final boolean wakeUp) throws DriverException, InterruptedException;

	/**
	 * Reads the current sensor parameter from the given port.
	 *
	 * @param port The IOL Port to read the current parameter from.
	 * @return The sensor parameter as byte array.
	 * @throws DriverException The sensor parameter could not be read.
	 * @throws InterruptedException The thread has been interrupted while waiting for the parameters to finish reading.
	 */
	byte[] getSensorParameter(final int port) throws DriverException, InterruptedException;

	/**
	 * Performs an IOL transaction.
	 *
	 * <p>
	 * The request must be a valid IOL request. Currently, no interpretation or preparation of that request is done.
	 * </p>
	 *
	 * @param port The IOL Port to read from / write to.
	 * @param request The data to be sent to the sensor attached to the given port.
	 * @param response The data to hold the sensor response.
	 * @throws DriverException The transaction failed.
	 * @throws InterruptedException The thread has been interrupted while waiting for the transaction to finish.
	 */
	void ioLinkTransaction(final int port, final byte[] request, final byte[] response) throws DriverException, InterruptedException;
}
