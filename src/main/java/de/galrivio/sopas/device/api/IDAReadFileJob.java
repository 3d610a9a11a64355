package de.galrivio.sopas.device.api;

import java.io.OutputStream;

/**
 * A job which reads a file from the device.
 */
public interface IDAReadFileJob extends IDAJob {
	/**
	 * @return the file which should be read.
	 */
	public IDAFile getFile();

	/**
	 * @return the stream the file content is written to.
	 */
	public OutputStream getOutputStream();
}
