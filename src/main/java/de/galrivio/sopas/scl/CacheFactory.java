package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAVariable;

/**
 * Supplied by the application to wrap the variables of a device into cached ones (see
 * {@link CachedVariable}).
 */
public interface CacheFactory
{
	IDAVariable createCachedVariable( IDADevice device, IDAVariable variable );
}
