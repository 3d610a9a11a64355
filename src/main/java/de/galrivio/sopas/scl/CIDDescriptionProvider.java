package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URL;

/**
 * A provider for CID.
 *
 */
public final class CIDDescriptionProvider extends DescriptionProvider {

  private final URL m_cid;
  private final boolean m_encrypted;

  /**
   * Creates the provider.
   * @param cid The URL of the CID resource.
   * @param encrypted Encrypted or not.
   */
  public CIDDescriptionProvider(final URL cid, final boolean encrypted) {
    m_cid = cid;
    m_encrypted = encrypted;
  }

  @Override
  public IDeviceDescription getDescription(final IDeviceInfo deviceInfo, final ISDDReader sddReader)
      throws IOException {
    // The device info and SDD reader are ignored. Only the first created entry is used, and it
    // must be an IDeviceDescription.
    return createFromCID(m_cid, m_encrypted).get(0);
  }

}
