/*
 * Holds Cola2 settings for a link carried over a ByteConnection and can be created only through
 * the nested Builder, which sets the connection on the private instance. verify adds a non-null
 * connection check after the inherited checks, and the class reports itself as the byte variant.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.scl.ByteConnection;

public final class Cola2ByteSettings extends Cola2Settings
{

	private ByteConnection	  m_byteConnection;


	private Cola2ByteSettings()
	{
		super();
	}


	public ByteConnection getByteConnection()
	{
		return m_byteConnection;
	}


	/**
	 * check constraints. Raises IllegalArgumentException.
	 */
	@Override
	public void verify() throws IllegalArgumentException
	{
		super.verify();
		if ( m_byteConnection == null )
		{
			throw new IllegalArgumentException( "Byte Connection not specified." );
		}
	}


	/**
	 * Dereferences the connection, so a connection must be set before this is called.
	 */
	@Override
	public int hashCode()
	{
		return super.hashCode() * 13 + m_byteConnection.hashCode();
	}


	@Override
	public boolean equals( Object f_other )
	{
		if ( f_other == this )
		{
			return true;
		}
		// Unequal hash codes rule out equality before any field is compared.
		if ( ( f_other == null ) || ! ( f_other instanceof Cola2ByteSettings ) || ( hashCode() != f_other.hashCode() ) )
		{
			return false;
		}

		return super.equals( f_other ) && m_byteConnection.equals( ( (Cola2ByteSettings) f_other ).m_byteConnection );
	}


	@Override
	public String toString()
	{
		return "Cola2ByteConnection=" + m_byteConnection + "; " + super.toString();
	}


	@Override
	public boolean isCola2ByteVariant()
	{
		return true;
	}


	@Override
	public Cola2ByteSettings toCola2ByteVariant()
	{
		return this;
	}

	public static final class Builder extends Cola2Settings.Builder<Builder, Cola2ByteSettings>
	{

		public Builder( final ByteConnection f_byteConnection )
		{
			super( new Cola2ByteSettings() );

			getProduct().m_byteConnection = f_byteConnection;
		}
	}
}
