package de.galrivio.sopas.scl;

/**
 * A connection whose traffic can be logged.
 */
public interface ICommLogObservable
{
	void setListener( ICommLogListener listener );
}
