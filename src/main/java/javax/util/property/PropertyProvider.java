package javax.util.property;

import java.util.Set;

/**
 * A PropertyProvider is the data access object for a property.<br />
 * <br />
 * It provides basic operations to query and persist properties.
 */
public interface PropertyProvider {

	/**
	 * Gets the value for the property.
	 * 
	 * @return The property value or null if the property does not exist.
	 * 
	 * @throws PropertyProviderException
	 *             When the property value could not be fetched because the
	 *             underlying resource broke.
	 */
	String getProperty(String key) throws PropertyProviderException;

	/**
	 * Gets the value for the property.
	 * 
	 * @return The property value or <i>defaultValue</i> if the property does not exist.
	 * @throws PropertyProviderException
	 * 
	 */
	String getProperty(String key, String defaultValue)
			throws PropertyProviderException;

	/**
	 * Sets the value for a property.
	 * 
	 * @param key
	 *            The key of the property.
	 * @param value
	 *            The value to set.
	 * @throws PropertyProviderException
	 *             When the underlying resource broke or the <i>key</i> is of an
	 *             invalid format or <i>value</i> is unacceptable.
	 */
	void setProperty(String key, String value) throws PropertyProviderException;

	/**
	 * Flush the data to the backing store.
	 * 
	 * @throws PropertyProviderException
	 */
	void flush() throws PropertyProviderException;

	/**
	 * List all provided keys.
	 * 
	 * @throws PropertyProviderException
	 */
	Set<String> keys() throws PropertyProviderException;

}
