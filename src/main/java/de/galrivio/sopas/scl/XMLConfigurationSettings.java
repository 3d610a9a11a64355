/*
 * Holds the three parts of an XML-based configuration: connection settings, a description provider
 * and a timeout provider, each set and read through plain accessors with no validation.
 */
package de.galrivio.sopas.scl;

public class XMLConfigurationSettings
{

	private Settings			  m_connectionSettings;
	private DescriptionProvider	  m_descriptionProvider;
	private TimeoutProvider		  m_timeoutProvider;


	public Settings getConnectionSettings()
	{
		return m_connectionSettings;
	}


	public void setConnectionSettings( Settings p_connectionSettings )
	{
		this.m_connectionSettings = p_connectionSettings;
	}


	public TimeoutProvider getTimeoutProvider()
	{
		return m_timeoutProvider;
	}


	public void setTimeoutProvider( TimeoutProvider p_timeoutProvider )
	{
		this.m_timeoutProvider = p_timeoutProvider;
	}


	public DescriptionProvider getDescriptionProvider()
	{
		return m_descriptionProvider;
	}


	public void setDescriptionProvider( DescriptionProvider p_descriptionProvider )
	{
		this.m_descriptionProvider = p_descriptionProvider;
	}


	/**
	 * Combines the three fields with the usual multiplier of 31 and counts a null field as 0, so
	 * it stays consistent with equals.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ( ( m_connectionSettings == null ) ? 0 : m_connectionSettings.hashCode() );
		result = prime
				* result
				+ ( ( m_descriptionProvider == null ) ? 0 : m_descriptionProvider.hashCode() );
		result = prime * result
				+ ( ( m_timeoutProvider == null ) ? 0 : m_timeoutProvider.hashCode() );
		return result;
	}


	/**
	 * Requires the exact same runtime class, so an instance of a subclass never equals an instance
	 * of this class. Two null fields count as equal.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if ( this == obj )
		{
			return true;
		}
		if ( obj == null )
		{
			return false;
		}
		if ( getClass() != obj.getClass() )
		{
			return false;
		}
		XMLConfigurationSettings other = (XMLConfigurationSettings) obj;
		if ( m_connectionSettings == null )
		{
			if ( other.m_connectionSettings != null )
			{
				return false;
			}
		}
		else if ( !m_connectionSettings.equals( other.m_connectionSettings ) )
		{
			return false;
		}
		if ( m_descriptionProvider == null )
		{
			if ( other.m_descriptionProvider != null )
			{
				return false;
			}
		}
		else if ( !m_descriptionProvider.equals( other.m_descriptionProvider ) )
		{
			return false;
		}
		if ( m_timeoutProvider == null )
		{
			if ( other.m_timeoutProvider != null )
			{
				return false;
			}
		}
		else if ( !m_timeoutProvider.equals( other.m_timeoutProvider ) )
		{
			return false;
		}
		return true;
	}

}
