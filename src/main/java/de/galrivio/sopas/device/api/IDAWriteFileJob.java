package de.galrivio.sopas.device.api;

import java.io.InputStream;

/**
 * A job which writes a file to the device.
 */
public interface IDAWriteFileJob extends IDAJob {
	/**
	 * @return the file which should be written.
	 */
	public IDAFile getFile();

	/**
	 * @return the stream the file content is read from.
	 */
	public InputStream getInputStream();
}
