package de.galrivio.sopas.scl;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads the SDD of a device into a stream.
 */
public interface ISDDReader
{
	void readSDD( OutputStream outputStream ) throws IOException;

	void readSDD( OutputStream outputStream, ProgressListener progressListener, CancelCallback cancelCallback )
			throws IOException;
}
