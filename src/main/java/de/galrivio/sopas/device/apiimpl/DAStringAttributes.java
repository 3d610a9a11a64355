package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDAStringAttributes;

import java.nio.charset.Charset;

/**
 * Default implementation of {@link IDAStringAttributes}
 *
 */
public final class DAStringAttributes implements IDAStringAttributes
{
	private final String	m_defaultValue;
	private final int		m_maxLength;
	private boolean			m_fixedLength;
	private Charset			m_encoding;

	/**
	 * Creates a new instance.
	 * 
	 * @param defaultValue
	 *            default value of the variable
	 * @param maxLength
	 *            max allowed length of string value
	 * @param fixedLength
	 *            default length is always 'maxLength'?
	 * @param encoding
	 *            charset of the string; can be <code>null</code>
	 */
	public DAStringAttributes( final String defaultValue, final int maxLength, final boolean fixedLength, final Charset encoding )
	{
		m_defaultValue = defaultValue;
		m_maxLength = maxLength;
		m_fixedLength = fixedLength;
		m_encoding = encoding;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDAStringAttributes#getDefaultValue()
	 */
	public String getDefaultValue()
	{
		return m_defaultValue;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDAStringAttributes#getMaxLength()
	 */
	public int getMaxLength()
	{
		return m_maxLength;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDAStringAttributes#isFixedLength()
	 */
	public boolean isFixedLength()
	{
		return m_fixedLength;
	}

	/**
	 * @see de.galrivio.sopas.device.api.IDAStringAttributes#getCharset()
	 */
	public Charset getCharset()
	{
		return ( m_encoding != null ? m_encoding : Charset.forName( "ISO-8859-15" ) );
	}
}
