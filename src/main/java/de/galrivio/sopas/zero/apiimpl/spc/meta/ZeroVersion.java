/*
 * Represents a three-part version (major, minor, revision) that JAXB reads and writes as
 * attributes, with equality by value over all three parts. The only instance built in code is
 * ZERO_3_0_0, which is also listed in VERSIONS. Other instances come from JAXB through the
 * no-argument constructor, so their parts may be null when attributes are missing. toString joins
 * the parts with dots. equals and hashCode both handle null parts, so equal versions hash alike.
 */
package de.galrivio.sopas.zero.apiimpl.spc.meta;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class ZeroVersion {

	private static final String DELIMITER = ".";

	/**
	 * Declared before the static block, so it is already set when VERSIONS.add runs; static
	 * initializers run in source order.
	 */
	public static final ZeroVersion ZERO_3_0_0 = new ZeroVersion(3, 0, 0);

	public static final List<ZeroVersion> VERSIONS = new ArrayList<ZeroVersion>();

	static {
		VERSIONS.add(ZERO_3_0_0);
	}

	@XmlAttribute(name = "major", required = true)
	private Integer m_majorVersion;

	@XmlAttribute(name = "minor", required = true)
	private Integer m_minorVersion;

	@XmlAttribute(name = "revision", required = true)
	private Integer m_revisionVersion;

	public ZeroVersion() {
	}

	/**
	 * Private, so only constants of this class use it; the ints are boxed into the Integer fields.
	 */
	private ZeroVersion(final int major, final int minor, final int revision) {
		m_majorVersion = major;
		m_minorVersion = minor;
		m_revisionVersion = revision;
	}

	public Integer getMajorVersion() {
		return m_majorVersion;
	}

	public Integer getMinorVersion() {
		return m_minorVersion;
	}

	public Integer getRevisionVersion() {
		return m_revisionVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// For ZERO_3_0_0 this gives 3.0.0; a missing part prints as null, for example null.0.0.
		return m_majorVersion + DELIMITER + m_minorVersion + DELIMITER + m_revisionVersion;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Computes ((31+major)*31+minor)*31+revision, with a null part counted as 0. For 3.0.0
		// that is (34*31+0)*31+0 = 32674.
		result = prime * result + ((m_majorVersion == null) ? 0 : m_majorVersion.hashCode());
		result = prime * result + ((m_minorVersion == null) ? 0 : m_minorVersion.hashCode());
		result = prime * result + ((m_revisionVersion == null) ? 0 : m_revisionVersion.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires an exact class match, so an instance of a subclass never equals a ZeroVersion.
		if (getClass() != obj.getClass()) {
			return false;
		}
		ZeroVersion other = (ZeroVersion) obj;

		if (majorVersionIsNotEqualTo(other)) {
			return false;
		}
		if (minorVersionIsNotEqualTo(other)) {
			return false;
		}
		if (revisionVersionIsNotEqualTo(other)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the parts differ: one null and the other not, or both non-null with
	 * different values. Two nulls count as equal; the minor and revision helpers follow the same
	 * rule.
	 */
	private boolean majorVersionIsNotEqualTo(final ZeroVersion other) {
		if (m_majorVersion == null) {
			if (other.getMajorVersion() != null) {
				return true;
			}
		} else if (!m_majorVersion.equals(other.m_majorVersion)) {
			return true;
		}
		return false;
	}

	private boolean minorVersionIsNotEqualTo(final ZeroVersion other) {
		if (m_minorVersion == null) {
			if (other.getMinorVersion() != null) {
				return true;
			}
		} else if (!m_minorVersion.equals(other.m_minorVersion)) {
			return true;
		}
		return false;
	}

	private boolean revisionVersionIsNotEqualTo(final ZeroVersion other) {
		if (m_revisionVersion == null) {
			if (other.getRevisionVersion() != null) {
				return true;
			}
		} else if (!m_revisionVersion.equals(other.m_revisionVersion)) {
			return true;
		}
		return false;
	}

}
