package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Receives the raw data a connection sends and receives.
 */
public interface ICommLogListener
{
	void logCommData( String connection, CommDirection direction, ByteBuffer data );
}
