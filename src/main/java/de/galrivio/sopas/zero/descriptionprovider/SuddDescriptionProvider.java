/*
 * Loads and caches the device description for the SDD's own variant from the file listed under the
 * sUDD.xml property, together with a required condition spec and the device class loader. The
 * constructor resolves all inputs once, and the two-argument form only overrides the encryption
 * flag afterwards, which otherwise stays true. getDescription consults the shared
 * BasicDescriptionCache by variant before calling createFromCID with the variant filter, so
 * setDescriptionCache must be called first.
 */
package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.api.ZAUnsupportedDeviceException;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.logging.Logger;

public class SuddDescriptionProvider extends DescriptionProvider {
  
  private static final Logger LOG = Logger.getLogger(SuddDescriptionProvider.class.getName());

  private static final String KEY_CONDITION_SPEC_SUFFIX = ".conditions";
  public static final String KEY_SUDD = "sUDD.xml";

  private BasicDescriptionCache m_cache;

  /**
   * Not final because the two-argument constructor assigns it again after delegating.
   */
  private boolean m_isEncrypted;
  private final IDeviceIdent m_variant;
  private final URL m_cid;
  private final URL m_conditionXml;
  private final ClassLoader m_deviceClassLoader;
  private final DeviceDescriptionFilter m_descriptionFilter;

  public SuddDescriptionProvider(final IZASddAccess sddAccess, final boolean isEncrypted) throws ZAException {
    this(sddAccess);
    // Runs after this(sddAccess) has set the flag to true, so the passed value takes effect.
    m_isEncrypted = isEncrypted;
  }

  public SuddDescriptionProvider(final IZASddAccess sddAccess) throws ZAException {
    final Map<String, String> properties = sddAccess.getProperties();
    m_isEncrypted = true;
    m_variant = sddAccess.getVariant();
    m_cid = sddAccess.getURL(properties.get(KEY_SUDD));
    // Can throw ZAUnsupportedDeviceException, so construction fails when no conditions entry
    // resolves.
    m_conditionXml = findConditionSpec(sddAccess);
    m_deviceClassLoader = sddAccess.getClassLoader();

    m_descriptionFilter = new DeviceDescriptionFilter() {
      @Override
      public boolean accept(IDeviceIdent ident) {
        // Exact match on both name and version; any difference declines the ident.
        boolean result = m_variant.getName().equals(ident.getName()) && m_variant.getVersion().equals(ident.getVersion());

        if (result) {
          LOG.fine("Accept variant: " + ident);
        } else {
          LOG.fine("Decline variant: " + ident);
        }

        return result;
      }
    };
  }

  /**
   * @param cache
   *          Sets the DeviceDescriptionCache used to cache the DeviceDescription for fast access.
   */
  public void setDescriptionCache(final BasicDescriptionCache cache) {
    m_cache = cache;
  }

  @Override
  public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sdd) throws IOException {
    // Look in cache
    IDeviceDescription description = m_cache.getDescription(m_variant);
    // Soft references cleared by the garbage collector come back as null and lead to a reload
    // below.
    if (description != null) {
      return description;
    }

    // Only the first description in the result is used and cached under the variant.
    description = createFromCID(m_cid, m_isEncrypted, m_conditionXml, m_deviceClassLoader, m_descriptionFilter).get(0);

    m_cache.put(m_variant, description);

    return description;
  }

  private URL findConditionSpec(IZASddAccess sddAccess) throws ZAException {
    final Map<String, String> properties = sddAccess.getProperties();
    // Returns the first .conditions key, in the map's iteration order, whose value resolves to a
    // URL; unlike the contract provider this method never returns null.
    for (String key : properties.keySet()) {
      if (key.endsWith(KEY_CONDITION_SPEC_SUFFIX)) {
        final URL url = sddAccess.getURL(properties.get(key));
        if (url != null) {
          return url;
        }
      }
    }
    // Reached when no key ends in .conditions or when none of those keys resolves to a URL.
    throw new ZAUnsupportedDeviceException("The SDD file doesn't contain a conditions description.");
  }

}
