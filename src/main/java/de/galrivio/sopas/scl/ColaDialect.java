package de.galrivio.sopas.scl;

/**
 * CoLa dialect of a connection: CoLa A, CoLa B, or CoLa B framing with CoLa A serialisation; asString() gives the channel-info text ("Cola B").
 */
public enum ColaDialect
{
	COLA_A( de.galrivio.sopas.communication.cola.CoLaDialect.COLA_A ), COLA_B( de.galrivio.sopas.communication.cola.CoLaDialect.COLA_B ), COLA_AB( de.galrivio.sopas.communication.cola.CoLaDialect.COLA_AB );

	private final de.galrivio.sopas.communication.cola.CoLaDialect m_dialect;

	private ColaDialect( final de.galrivio.sopas.communication.cola.CoLaDialect dialect )
	{
		m_dialect = dialect;
	}

	/** The channel-info text of the dialect. */
	public String asString()
	{
		return m_dialect.getName();
	}
}
