package de.galrivio.sopas.scl;

/**
 * Byte order of the CoLa B serialisation; asString() gives the name that Util.resolveByteOrder reads back.
 */
public enum ByteOrder
{
	BIG_ENDIAN, LITTLE_ENDIAN;

	/** The constant name. */
	public String asString()
	{
		return name();
	}
}
