package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This cache stores references to @see IDeviceDescription by IDeviceIdent keys.
 * By storing soft references only in m_cache we make sure the reference can be
 * deleted when the Java garbage collector (GC) runs short of memory.
 */
public class BasicDescriptionCache {

    /**
     * Lookups rely on IDeviceIdent's equals and hashCode, so equal idents share one entry.
     */
    private final Map<IDeviceIdent, SoftReference<IDeviceDescription>> m_cache =
            new HashMap<IDeviceIdent, SoftReference<IDeviceDescription>>();

    /**
     * @param variant
     * Identifies the DeviceDescription to retrieve.
     * @return
     * The deviceDescription is returned.
     */
    public IDeviceDescription getDescription(IDeviceIdent variant) {
        SoftReference<IDeviceDescription> ref = m_cache.get(variant);

        IDeviceDescription description = null;

        // Look in cache
        if (ref != null) {
            // A null result can mean the entry was never stored or its referent was collected.
            // Callers must reload in both cases.
            description = ref.get();

            // Has the soft reference been gc'd?
            if (description == null) {
                // Dropping the cleared reference keeps empty entries from piling up in the map.
                m_cache.remove(variant);
            }
        }

        return description;
    }

    /**
     * @param variant
     * Identifies the DeviceDescription to store.
     * @param description
     * Adds the IDeviceDescription id to the cache.
     */
    public void put(IDeviceIdent variant, IDeviceDescription description) {
        m_cache.put(variant, new SoftReference<IDeviceDescription>(description));
    }

    /**
     * Flush the cache.
     */
    public void clear() {
        m_cache.clear();
    }
    
    /**
     * This returns the live map, so changes made through it change the cache.
     */
    public Map<IDeviceIdent, SoftReference<IDeviceDescription>> getCache() {
      return m_cache;
    }
}
