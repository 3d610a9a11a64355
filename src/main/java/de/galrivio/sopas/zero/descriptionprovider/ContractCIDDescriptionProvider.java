/*
 * Specializes the contract CID provider for a CID named in the SDD properties under ContractCID,
 * taking the variant and class loader from the same SDD access and treating the CID as encrypted.
 * It adds an optional condition spec and the device class loader to the createFromCID call, while
 * keeping the parent's cache lookup and variant filter.
 */
package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Accepts a fixed CID and a fixed variant.
 * The devices's ident must match the variants's ident.
 */
public class ContractCIDDescriptionProvider extends BasicContractCIDDescriptionProvider {
    public final static String KEY_CID = "ContractCID";
    private static final String KEY_CONDITION_SPEC_SUFFIX = ".conditions";

    protected static Logger ms_log = Logger.getLogger(ContractCIDDescriptionProvider.class.getName());

    private URL m_conditionXml;
    private ClassLoader m_deviceClassLoader;

    public ContractCIDDescriptionProvider(IZASddAccess sddAccess) throws ZAException {
        super(sddAccess.getURL(sddAccess.getProperties().get(KEY_CID)), sddAccess.getVariant(), true);

        m_conditionXml = findConditionSpec(sddAccess);
        m_deviceClassLoader = sddAccess.getClassLoader();
    }

    private URL findConditionSpec(IZASddAccess sddAccess) throws ZAException {
        Map<String, String> properties = sddAccess.getProperties();
        // Keys are scanned in the map's iteration order, and the first key ending in .conditions
        // that resolves to a non-null URL wins; for example device.conditions matches,
        // conditions.xml does not. With no such key the method returns null.
        for (String key : properties.keySet()) {

            if (key.endsWith(KEY_CONDITION_SPEC_SUFFIX)) {
                URL url = sddAccess.getURL(properties.get(key));
                if (url != null) {
                    return url;
                }
            }
        }
        // No condition xml file found
        return null;
    }

    @Override
    protected IDeviceDescription getDeviceDescription() throws IOException {
        // Same as the parent's load, but it also passes the condition spec, possibly null, and the
        // device class loader, with encryption fixed to true.
        return createFromCID(m_cid, true, m_conditionXml, m_deviceClassLoader, m_descriptionFilter).get(0);
    }
}
