package de.galrivio.sopas.scl;

/**
 * Data bits of a serial connection; asString() gives the number ("8").
 */
public enum Databits
{
	_5, _6, _7, _8;

	/** The number of data bits as text. */
	public String asString()
	{
		return toString().substring( 1 );
	}
}
