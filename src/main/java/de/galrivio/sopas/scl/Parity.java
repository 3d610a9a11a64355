package de.galrivio.sopas.scl;

/**
 * Parity of a serial connection; asString() gives the lower-case name ("none").
 */
public enum Parity
{
	NONE, EVEN, ODD;

	/** The parity as lower-case text. */
	public String asString()
	{
		return name().toLowerCase( java.util.Locale.ROOT );
	}
}
