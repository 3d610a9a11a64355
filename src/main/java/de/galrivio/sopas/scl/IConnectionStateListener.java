package de.galrivio.sopas.scl;

/**
 * Told when a connection changes its state.
 */
public interface IConnectionStateListener
{
	void connectionStateChanged( IConnection.State oldState, IConnection.State newState );
}
