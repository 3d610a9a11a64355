package de.galrivio.sopas.fileformat.standard;

import de.galrivio.sopas.fileformat.standard.core.VersionInfo;

@SuppressWarnings("javadoc")
public final class FileVersionInfo extends VersionInfo {

	/**
	 * Constants only; never instantiated. The SUPPORTED_* values are '|'-separated lists for
	 * VersionInfo.isVersionValid, naming TOOL_VERSION and 0.00.0001.
	 */
	private FileVersionInfo() {
	}

	/* ***************************************
	 * The version info for saving the .sopas file belonging to a single device
	 */

	/** The Version for a device file including device definition and the binary CID */
	public static final String DEVICE_FILE_VERSION = TOOL_VERSION;

	/** All version information that is allowed on import */
	public static final String SUPPORTED_DEVICE_FILE_VERSIONS = TOOL_VERSION + "|0.00.0001";

	/* ***************************************
	 * The version info for saving a .sopas file with a project
	 */

	/** The Version for a file including project and device information */
	public static final String PROJECT_FILE_VERSION = TOOL_VERSION;

	/** All version information that is allowed on import */
	public static final String SUPPORTED_PROJECT_FILE_VERSIONS = TOOL_VERSION + "|0.00.0001";
}
