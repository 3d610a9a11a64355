/*
 * Holds a device name and version as the required XML attributes Name and Version; DeviceInfo
 * reads its device name and version from here.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import javax.xml.bind.annotation.XmlAttribute;

public class SpcIdent {

	@XmlAttribute(name = "Name", required = true)
	private String m_name;

	@XmlAttribute(name = "Version", required = true)
	private String m_version;

	/**
	 * Used by JAXB to create the object before it fills the attributes.
	 */
	public SpcIdent() {
	}

	public SpcIdent(final String name, final String version) {
		m_name = name;
		m_version = version;
	}

	public String getName() {
		return m_name;
	}

	public String getVersion() {
		return m_version;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "[Device: Name=" + m_name + ", Version=" + m_version + "]";
	}

}
