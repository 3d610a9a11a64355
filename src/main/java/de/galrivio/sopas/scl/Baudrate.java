package de.galrivio.sopas.scl;

/**
 * Baud rates of a serial connection; asString() gives the number ("19200") that the channel info holds.
 */
public enum Baudrate
{
	_1200, _2400, _4800, _9600, _19200, _38400, _57600, _115200, _230400, _250000, _460800, _500000, _921600;

	/** The rate as decimal text. */
	public String asString()
	{
		return toString().substring( 1 );
	}
}
