package de.galrivio.sopas.fileformat.standard.core;

/**
 * This class is the super class for all file versions. It containts the version of the used tool and the methods to
 * check the version.
 */
public class VersionInfo {

	/** The Version of the used tool */
	public static final String TOOL_VERSION = "0.01.0000";

	/**
	 * Check if a given version is listed in the list of the supported versions.
	 * 
	 * @param argReadVersion
	 *            The version we found in the document.
	 * @param argSupported
	 *            A string with a list of supported document versions. The single versions are seperated by |.
	 * @return true if argReadVersion is null or in the supported-version string, false otherwise
	 */
	public static boolean isVersionValid(final String argReadVersion, final String argSupported) {
		boolean valid = false;
		// A null supported list rejects everything, even a null version.
		if (argSupported == null) {
			return false;
		}
		if (argReadVersion == null) {
			valid = true; // a missing version is always valid
		} else {
			// This is a substring match, not an exact match per entry. Against
			// "0.01.0000|0.00.0001", the inputs "0.01" and "|" are both accepted.
			valid = argSupported.indexOf(argReadVersion) != -1;
		}
		return valid;
	}
}
