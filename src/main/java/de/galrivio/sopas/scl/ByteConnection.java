package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * A byte pipe to a device that the application supplies (see {@link ColaByteSettings}). Received
 * bytes are handed to the listener passed to {@link #connect(IByteConnectionListener)}.
 */
public interface ByteConnection
{
	void connect( IByteConnectionListener listener ) throws IOException;

	void disconnect() throws IOException;

	boolean isConnected();

	void send( ByteBuffer content ) throws IOException;
}
