package de.galrivio.sopas.scl;

/**
 * How variables and methods are addressed in CoLa telegrams; asString() gives the channel-info text ("by name").
 */
public enum ColaAddressingMode
{
	BY_INDEX( de.galrivio.sopas.communication.cola.AddressingMode.BY_INDEX ), BY_NAME( de.galrivio.sopas.communication.cola.AddressingMode.BY_NAME );

	private final de.galrivio.sopas.communication.cola.AddressingMode m_mode;

	private ColaAddressingMode( final de.galrivio.sopas.communication.cola.AddressingMode mode )
	{
		m_mode = mode;
	}

	/** The channel-info text that Util.resolveAddressingMode reads back. */
	public String asString()
	{
		return m_mode.getName();
	}
}
