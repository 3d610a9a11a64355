/*
 * Lazily parses the configured URL into a description on the first getDescription call and caches
 * the first entry of the parsed list; cleanUpDescription clears the cache so the next call parses
 * again. Without a URL, or when the file ends in none of .sdd, .jar or .xml, null is returned and
 * parsing is attempted again on each call.
 */
package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.logging.Logger;

public final class GenericDescriptionProvider extends DescriptionProvider {

	private IDeviceDescription m_deviceDescription = null;
	private final URL m_url;
	private static final Logger LOG = Logger.getLogger(GenericDescriptionProvider.class.getName());

	public GenericDescriptionProvider() {
		m_url = null;
	}

	public GenericDescriptionProvider(URL url) {
		m_url = url;
	}

	@Override
	public IDeviceDescription getDescription(IDeviceInfo info, ISDDReader reader) throws IOException {
		if (m_deviceDescription == null && m_url != null) {
			if (m_url.getFile().endsWith(".sdd") || (m_url.getFile().endsWith(".jar"))) {
				LOG.finest("Starting the create description from SDD: " + m_url);
				List<IDeviceDescription> list = createFromSDD(m_url);
				// Only the first parsed description is kept; an empty list makes get(0) throw
				// IndexOutOfBoundsException.
				m_deviceDescription = list.get(0);
			}
			else if (m_url.getFile().endsWith(".xml")) {
				LOG.finest("Starting the create description from CID: " + m_url);
				List<IDeviceDescription> list = createFromCID(m_url, false);
				m_deviceDescription = list.get(0);
			}
			else {
				LOG.info("File doesn't end with sdd/jar/xml: " + m_url + ". Cannot create description");
			}
		}
		return m_deviceDescription;
	}

	public void cleanUpDescription() {
		this.m_deviceDescription = null;
	}

	public List<IDeviceDescription> createDeviceDescriptionFromSDD(URI sddFile) throws IOException {
		return createFromSDD(sddFile.toURL());
	}

	public List<IDeviceDescription> createDeviceDescriptionFromCID(URI cidFile, boolean isShort) throws IOException {
		return createFromCID(cidFile.toURL(), isShort);
	}

}
