package de.galrivio.sopas.device.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implementing classes represent a CID file stored in the device.
 */
public interface IDAFile extends IDACidItem
{
	/**
	 * Returns {@code true}, if the file is writable.
	 *
	 * @return {@code true}, if the file is writable.
	 */
	boolean isWritable();
	
	/**
	 * Returns the filename of an XML file. Most files are static and don't change
	 * on the device. They are configured in the CID file.PROFILE files however are created
	 * during run time. Therefore their filenames are not known in advanced and must be retrieved from the device.
	 *
	 * @return the filename of an XML file.
	 */
	String getFileName();
	
	/**
	 * Returns the size of the file.
	 *
	 * @return the size of the file in bytes or -1 if the size is unknown.
	 * @throws IOException is thrown if the file cannot be accessed because of an IO error.
	 * @see #createOutputStream()
	 */
	int getSize() throws IOException;

	/**
	 * Returns the {@link DAUserLevel} of the file.
	 *
	 * @return the {@link DAUserLevel} of the file.
	 */
	DAUserLevel getUserLevel();
	
	/**
	 * Creates an {@link InputStream} which reads all data of a file.
	 * @return an {@link InputStream} reading data stored in the file.
	 * @throws IOException if the file cannot be accessed.
	 */
	InputStream createInputStream() throws IOException;

	/**
	 * Creates a {@link OutputStream} to write data to the file.
	 * Note: This corresponds to the IDAVariable.setValue( Object, object ) method
	 * for Variable data.
	 *
	 * @return a new {@link OutputStream} suited to write data to the file.
	 * @throws IOException if the data cannot be written.
	 */
	OutputStream createOutputStream() throws IOException;
}
