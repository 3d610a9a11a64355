package de.galrivio.sopas.device.api;

import java.nio.charset.Charset;

/**
 * Describes length limits, charset and default of a string node; the charset decides how the raw
 * bytes map to characters.
 */
public interface IDAStringAttributes {
	/**
	 * @return <code>true</code> if string has a fixed length, <code>false</code> otherwise.
	 */
	public boolean isFixedLength();
	
	/**
	 * @return maximum number of characters in the string.
	 */
	public int getMaxLength();
	
	/**
	 * @return the charset which is used to interpret the bytes on the binary level
	 */
	public Charset getCharset();

	/**
	 * @return default value of the string.
	 */
	public String getDefaultValue();
	
}
