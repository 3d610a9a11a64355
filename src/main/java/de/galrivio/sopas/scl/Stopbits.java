package de.galrivio.sopas.scl;

/**
 * Stop bits of a serial connection; asString() gives the number ("1").
 */
public enum Stopbits
{
	_1, _2;

	/** The number of stop bits as text. */
	public String asString()
	{
		return toString().substring( 1 );
	}
}
