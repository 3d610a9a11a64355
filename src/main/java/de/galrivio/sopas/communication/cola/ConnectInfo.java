package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class collects all parameters relevant for opening a connection.
 */
public final class ConnectInfo
				extends CommInfo
{
	/**
	 * Creates a ConnectInfo object with properties from <tt>connectInfo</tt>.
	 * 
	 * @param connectInfo Map of properties to be included in the ConnectInfo object.
	 */
	public ConnectInfo(final Map<String, ? extends Object> connectInfo)
	{
		super(connectInfo);
	}
	
	@Override
	protected final void verifyContent(final Map<String, ? extends Object> connectInfo)
	{
		// This checks this object's own entries. Every key must be one of ALL_KEYS, and every
		// value must be a non-null String.
		for (Map.Entry<String, Object> entry : entrySet())
		{
			Assert.evalAssertion(ALL_KEYS.contains(entry.getKey()));
			Assert.evalAssertion(entry.getValue() != null);
			Assert.evalAssertion(entry.getValue() instanceof String);
		}
	}	
	
	/**
	 * Creates a new ConnectInfo object containing all the current properties with the exception of the property 
	 * <tt>name</tt>. For <tt>name</tt> it sets the <tt>value</tt> after the method.
	 * 
	 * @param name Name of property which has changed or has to be added.
	 * @param value Value of same.
	 * @return The new ConnectInfo.
	 */
	public final ConnectInfo derive(String name, Object value)
	{
		// This object is left unchanged. The result is a separate ConnectInfo that passes the same
		// content checks.
		return new ConnectInfo(derive0(name, value));
	}
	
	
	/**
	 * Returns the current <tt>ConnectInfo</tt> object without the non-physical properties. All properties
	 * relevant for connecting a device like the serial bit rate or parity are kept.
	 * <p>
	 * In order to open a different connection to the <b>same device</b> through the <b>same communication 
	 * server</b> (through which the original connection is kept open), use the ConnectInfo object 
	 * returned by this method.
	 * 
	 * @return The new ConnectInfo without non-physical properties.
	 */
	public ConnectInfo extractPhysicalProperties()
	{
		// Entries are removed from a copy, so this object keeps all its properties. If there are
		// no physical properties, the result is an empty ConnectInfo.
		final Map<String, Object> thisMap = new HashMap<String, Object>(this);
		for (final Iterator<String> it = thisMap.keySet().iterator() ; it.hasNext() ;)
		{
			final String key = it.next();
			if (!isPhysicalProperty(key))
			{
				it.remove();
			}
		}
		
		return new ConnectInfo(thisMap);
	}

	/**
	 * Removes the timeout specific properties from the ConnectInfo object, i.e. CONNECT_TIMEOUT and BUSY_TIMEOUT.
	 * 
	 * @return The ConnectInfo with removed timeout properties.
	 */
	public ConnectInfo removeTimeoutProperties()
	{
		final Map<String, Object> thisMap = new HashMap<String, Object>(this);		// clone
		final Iterator<String> it = thisMap.keySet().iterator();
		while (it.hasNext())
		{
			final String key = it.next();
			// Only these two keys are dropped. If neither is present, the result holds the same
			// entries as this object.
			if (key.equals("CONNECT_TIMEOUT") || key.equals("BUSY_TIMEOUT"))
			{
				it.remove();
			}
		}
		return new ConnectInfo(thisMap);
	}
}
