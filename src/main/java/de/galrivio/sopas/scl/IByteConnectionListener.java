package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Receives the bytes that arrive on a {@link ByteConnection}.
 */
public interface IByteConnectionListener
{
	void receive( ByteBuffer content );
}
