/*
 * Supplies one device description loaded from a fixed CID URL, and accepts only the variant whose
 * name and version equal the configured ident. getDescription first asks the BasicDescriptionCache
 * for that variant. On a miss it calls getDeviceDescription, which subclasses may override, and
 * then stores the result, so setDescriptionCache has to be called before getDescription. The
 * filter built in the constructor is handed to createFromCID to select matching idents.
 */
package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Accepts a fixed CID and a fixed variant.
 * The devices's ident must match the variants's ident.
 */
public class BasicContractCIDDescriptionProvider extends DescriptionProvider {

    protected static Logger ms_log = Logger.getLogger(BasicContractCIDDescriptionProvider.class.getName());

    private BasicDescriptionCache m_cache;

    protected final IDeviceIdent m_variant;
    protected final URL m_cid;
    private final boolean m_isEncrypted;

    protected DeviceDescriptionFilter m_descriptionFilter;

    public BasicContractCIDDescriptionProvider(URL cid, IDeviceIdent variant, boolean encrypted) {
        m_variant = variant;
        m_cid = cid;
        m_isEncrypted = encrypted;

        // Both name and version must be equal; an ident with the same name but another version is
        // declined, and each decision is logged at FINE level.
        m_descriptionFilter = new DeviceDescriptionFilter() {

            @Override
            public boolean accept(IDeviceIdent ident) {

                boolean result = m_variant.getName().equals(ident.getName())
                        && m_variant.getVersion().equals(ident.getVersion());

                if (result) {
                    ms_log.fine("Accept variant: "+ident);
                } else {
                    ms_log.fine("Decline variant: "+ident);
                }

                return result;
            }
        };
    }

    /**
     * @param cache
     * Sets the DeviceDescriptionCache used to cache the DeviceDescription for fast access.
     */
    public void setDescriptionCache(BasicDescriptionCache cache) {
        m_cache = cache;
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sdd) throws IOException {
        // Look in cache
        IDeviceDescription description = m_cache.getDescription(m_variant);
        // A null result means either no entry or an entry the garbage collector has cleared, and
        // both cases fall through to a reload.
        if (description != null) {
            return description;
        }

        description = getDeviceDescription();

        // Replaces any cleared entry for the variant, so the next call is served from the cache.
        m_cache.put(m_variant, description);

        return description;
    }

    protected IDeviceDescription getDeviceDescription() throws IOException {
        // Only the first description returned by createFromCID is used, and no condition spec or
        // class loader is passed at this level.
        return createFromCID(m_cid, m_isEncrypted, null, null, m_descriptionFilter).get(0);
    }
}
