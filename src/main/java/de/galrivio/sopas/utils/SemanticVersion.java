package de.galrivio.sopas.utils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class to model a version number according to the rules of the
 * "Semantic Versioning". By implementing the {@link Comparable} interface an
 * natural ordering is supported.
 */
public final class SemanticVersion implements Serializable, Comparable<SemanticVersion> {

  private static final String DELIM = ".";
  private static final String VERSION_REGEX = "[VTS]{0,1}([0-9][0-9]*)\\.([0-9][0-9]*)\\.([0-9][0-9]*)\\.([0-9][0-9]*)([ABCRS]){0,1}";

  /**
   * Qualifier for a release.
   */
  public static enum Qualifier {
    /**
     * Constant for a Alpha release.
     */
    ALPHA("Alpha"), //$NON-NLS-1$
    /**
     * Constant for a Beta release.
     */
    BETA("Beta"), //$NON-NLS-1$
    /**
     * Constant for a release candidate.
     */
    RELEASE_CANDIDATE("Release Candidate"), //$NON-NLS-1$
    /**
     * Constant for a release.
     */
    RELEASE("Release"), //$NON-NLS-1$
    /**
     * Constant for a special release.
     */
    SPECIAL("Special"); //$NON-NLS-1$

    private final String m_displayName;

    /**
     * Constructor.
     * 
     * @param qualifierName
     *          Displayname of Qualifier.
     */
    private Qualifier(final String qualifierName) {
      m_displayName = qualifierName;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
      return m_displayName;
    }
  }

  /**
   * Checks if the given {@link String} matches the regular expression of an
   * semantic version.
   * 
   * @param version
   *          {@link String} representing an version
   * @return <code>true</code> if the given input is in the right format
   */
  public static boolean validateVersionString(final String version) {
    if (version == null) {
      return false;
    } else {
      return version.matches(VERSION_REGEX);
    }
  }

  /**
   * Parses an {@link de.galrivio.sopas.utils.SemanticVersion-String} to an
   * {@link SemanticVersion} object.
   * 
   * @param version
   *          The {@link String} to parse.
   * @return An {@link SemanticVersion}...
   */
  public static SemanticVersion parseString(final String version) {
    final Pattern pattern = Pattern.compile(VERSION_REGEX);
    final Matcher matcher = pattern.matcher(version);
    if (matcher.matches()) {
      final int major = Integer.parseInt(matcher.group(1));
      final int minor = Integer.parseInt(matcher.group(2));
      final int patch = Integer.parseInt(matcher.group(3));
      final long build = Long.parseLong(matcher.group(4));

      // Pattern: (1.2.3.4 (Group1.2.3.4))(((Group5)?))
      // If group 5 is null, it is the same as RELEASE

      final Qualifier qualifier;
      if (matcher.group(5) != null) {
        final char qualifierChar = matcher.group(5).charAt(0);

        switch (qualifierChar) {
        case 'A':
          qualifier = Qualifier.ALPHA;
          break;

        case 'B':
          qualifier = Qualifier.BETA;
          break;

        case 'C':
          qualifier = Qualifier.RELEASE_CANDIDATE;
          break;

        case 'S':
          qualifier = Qualifier.SPECIAL;
          break;

        default:
          qualifier = Qualifier.RELEASE;
          break;
        }
      } else {
        qualifier = Qualifier.RELEASE;
      }
      return new SemanticVersion(major, minor, patch, build, qualifier);
    } else {
      throw new IllegalArgumentException("The given version string \"" + version
          + "\" doesn't match the semantic versioning pattern.");
    }
  }

  /**
   * Creates a new {@link SemanticVersion} object.
   * 
   * @param major
   *          Major Version.
   * @param minor
   *          Minor Version.
   * @param patch
   *          Patch Version.
   * @param build
   *          Build Number.
   * @param qualifier
   *          Qualifier for Release.
   * @return an SemanticVersion with given parameter.
   */
  public static SemanticVersion create(final int major, final int minor, final int patch, final long build,
      final Qualifier qualifier) {
    return new SemanticVersion(major, minor, patch, build, qualifier);
  }

  private final int m_minorVersion;

  private final int m_majorVersion;

  private final int m_patchVersion;

  private final long m_buildNumber;

  private final Qualifier m_qualifier;

  private String m_displayName;

  /**
   * Creates a <code>SemanticVersion</code> object.
   * 
   * @param major
   *          the major number of the version.
   * @param minor
   *          the minor number of the version.
   * @param patch
   *          the patch number of the version.
   * @param build
   *          the build number of the version.
   * @param qualifier
   *          the qualifier of the version.
   * @throws IllegalArgumentException
   *           if <code>major</code>,<code>minor</code>,<code>patch</code> or
   *           <code>build</code> less than <code>0</code> or at least one is
   *           not set
   */
  private SemanticVersion(final int major, final int minor, final int patch, final long build,
      final Qualifier qualifier) {
    super();

    if (major < 0) {
      throw new IllegalArgumentException("Invalid major version: " + major); //$NON-NLS-1$
    } else if (minor < 0) {
      throw new IllegalArgumentException("Invalid minor version: " + minor); //$NON-NLS-1$
    } else if (patch < 0) {
      throw new IllegalArgumentException("Invalid patch version: " + patch); //$NON-NLS-1$
    } else if (build < 0) {
      throw new IllegalArgumentException("Invalid build number: " + build); //$NON-NLS-1$
    } else if (qualifier == null) {
      throw new IllegalArgumentException("The qualifier must not be null!"); //$NON-NLS-1$
    }
    m_majorVersion = major;
    m_minorVersion = minor;
    m_patchVersion = patch;
    m_buildNumber = build;
    m_qualifier = qualifier;
  }

  /**
   * Gets the major version of the current version number.
   * 
   * @return The major version number of the current {@link SemanticVersion} .
   */
  public int getMajorVersion() {
    return m_majorVersion;
  }

  /**
   * Gets the minor version of the current version number.
   * 
   * @return The minor version number of the current {@link SemanticVersion}.
   */
  public int getMinorVersion() {
    return m_minorVersion;
  }

  /**
   * Gets the patch version of the current version number.
   * 
   * @return The patch version number of the current {@link SemanticVersion}.
   */
  public int getPatchVersion() {
    return m_patchVersion;
  }

  /**
   * Gets the build number of the current version number.
   * 
   * @return The build number of the current {@link SemanticVersion}.
   */
  public long getBuildNumber() {
    return m_buildNumber;
  }

  /**
   * Gets the {@link Qualifier} of the current version number.
   * 
   * @return The {@link Qualifier} of the current {@link SemanticVersion}.
   */
  public Qualifier getQualifier() {
    return m_qualifier;
  }

  /*---------------------------------------------------------------------------------*/
  /* Comparison Methods */
  /*---------------------------------------------------------------------------------*/

  /**
   * Comparing two {@link SemanticVersion}. This method looks on the FIRST MISS
   * and returns it.
   * 
   * @return 0 If the objects are equals, How a typical
   *         {@link java.util.Comparator} works.
   */
  @Override
  public int compareTo(final SemanticVersion other) {
    // First miss
    if (m_majorVersion != other.m_majorVersion) {
      return Integer.valueOf(m_majorVersion).compareTo(other.m_majorVersion);
    } else if (m_minorVersion != other.m_minorVersion) {
      return Integer.valueOf(m_minorVersion).compareTo(other.m_minorVersion);
    } else if (m_patchVersion != other.m_patchVersion) {
      return Integer.valueOf(m_patchVersion).compareTo(other.m_patchVersion);
    } else if (m_buildNumber != other.m_buildNumber) {
      return Long.valueOf(m_buildNumber).compareTo(other.m_buildNumber);
    }

    // ... then the qualifier
    return m_qualifier.compareTo(other.m_qualifier);
  }

  /**
   * Checks the current class compatibility to the given version.
   * 
   * @param other
   *          The other {@link SemanticVersion} to compare.
   * @return <code>true</code> if the <code>current version</code> is
   *         <code>greater than</code> the <code>other version</code>.
   */
  public boolean gt(final SemanticVersion other) {
    return this.compareTo(other) > 0;
  }

  /**
   * Checks compatibility to another {@link SemanticVersion}.
   * 
   * @param other
   *          The other {@link SemanticVersion} to compare.
   * @return <code>true</code> if the <code>current version</code> is
   *         <code>greater than equal</code> to the <code>other version</code>.
   */
  public boolean gte(final SemanticVersion other) {
    return this.compareTo(other) >= 0;
  }

  /**
   * Checks compatibility to another {@link SemanticVersion}.
   * 
   * @param other
   *          The other {@link SemanticVersion} to compare.
   * @return <code>true</code> if the <code>current version</code> is
   *         <code>less than equal</code> to the <code>other version</code>.
   */
  public boolean lte(final SemanticVersion other) {
    return this.compareTo(other) <= 0;
  }

  /**
   * Checks compatibility to another {@link SemanticVersion}.
   * 
   * @param other
   *          The other {@link SemanticVersion} to compare.
   * @return <code>true</code> if the <code>current version</code> is
   *         <code>less than</code> the <code>other version</code>.
   */
  public boolean lt(final SemanticVersion other) {
    return this.compareTo(other) < 0;
  }

  /**
   * Checks compatibility to another {@link SemanticVersion}.
   * 
   * @param other
   *          The other {@link SemanticVersion} to compare.
   * @return <code>true</code> if the <code>current version</code> is
   *         <code>greater than equal</code> to the <code>other version</code>
   *         and matches the <code>major version</code>.
   */
  public boolean isCompatibleTo(final SemanticVersion other) {
    return (m_majorVersion == other.m_majorVersion) && (this.gte(other));
  }

  /*---------------------------------------------------------------------------------*/
  /* Overrides */
  /*---------------------------------------------------------------------------------*/

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = (int) (prime * result + m_buildNumber);
    result = prime * result + m_majorVersion;
    result = prime * result + m_minorVersion;
    result = prime * result + m_patchVersion;
    result = prime * result + ((m_qualifier == null) ? 0 : m_qualifier.hashCode());
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final SemanticVersion other = (SemanticVersion) obj;
    if (m_buildNumber != other.m_buildNumber) {
      return false;
    }
    if (m_majorVersion != other.m_majorVersion) {
      return false;
    }
    if (m_minorVersion != other.m_minorVersion) {
      return false;
    }
    if (m_patchVersion != other.m_patchVersion) {
      return false;
    }
    if (m_qualifier != other.m_qualifier) {
      return false;
    }
    return true;
  }

  /**
   * Caches the display string to prevent recalculating it on every call.
   */
  @Override
  public String toString() {
    if (m_displayName == null) {
      m_displayName = m_majorVersion + DELIM + m_minorVersion + DELIM + m_patchVersion + DELIM + m_buildNumber + " "
          + m_qualifier.toString();
    }
    return m_displayName;
  }
}
