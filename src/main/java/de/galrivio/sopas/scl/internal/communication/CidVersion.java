package de.galrivio.sopas.scl.internal.communication;

/**
 * The version packaging used by the CID.
 * <p><strong>This class is thread-safe.</strong></p>
 */
public class CidVersion {
	/**
	 * Version parts are boxed and may be null. The fields are assigned only by the constructor.
	 */
	private Integer m_majVersion;
	private Integer m_minVersion;
	private Integer m_updateVersion;
	private long m_buildNumber;
	private String m_classifier;
	
	/**
	 * Standard constructor.
	 * @param majVersion The major version.
	 * @param minVersion The minor version.
	 * @param updateVersion The update version.
	 * @param buildNumber The build number.
	 * @param classifier The version classifier. This is the string, which is appended
	 * to the version identifier. Examples are: "-SNAPSHOT" or "-RELEASE".
	 */
	public CidVersion(Integer majVersion, Integer minVersion,
			Integer updateVersion, long buildNumber, String classifier) {
		m_majVersion = majVersion;
		m_minVersion = minVersion;
		m_updateVersion = updateVersion;
		m_buildNumber = buildNumber;
		m_classifier = classifier;
	}
	
	/**
	 * Return the major version.
	 * @return The major version.
	 */
	public Integer getMajorVersion() {
		return m_majVersion;
	}
	
	/**
	 * Return the minor version.
	 * @return The minor version.
	 */
	public Integer getMinorVersion() {
		return m_minVersion;
	}
	
	/**
	 * Return the update version.
	 * @return The update version.
	 */
	public Integer getUpdateVersion() {
		return m_updateVersion;
	}
	
	/**
	 * Return the build number.
	 * @return The build number.
	 */
	public long getBuildNumber() {
		return m_buildNumber;
	}
	
	/**
	 * Return the classifier.
	 * @return The classifier.
	 */
	public String getClassifier() {
		return m_classifier;
	}
	
	/**
	 * {@inheritDoc}
	 * @return The string representation.
	 */
	@Override
	public String toString() {
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(m_majVersion).append(".").append(m_minVersion)
		.append(".").append(m_updateVersion).append(".").append(m_buildNumber)
		.append(m_classifier);
		return stringBuilder.toString();
	}
}
