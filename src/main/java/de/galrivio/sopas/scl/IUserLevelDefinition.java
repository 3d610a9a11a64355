package de.galrivio.sopas.scl;

import java.util.Collection;

/**
 * This interface provides access to predefined user levels for communication (download) of the device.
 */
public interface IUserLevelDefinition {
	/**
	 * @return Returns the minimum user level which is needed to download parameters and files.
	 */
	public IUserLevel getMinDownloadUserLevel();

	/**
	 * @return Returns the password which is needed for the minimum download user level
	 */
	public String getMinDownloadPassword();

	/**
	 * @return Returns the {@link IUserLevel} using the internal ID of the {@link IUserLevel}
	 */
	public IUserLevel getUserLevel(int userlevelid);

	/**
	 * @return Returns the highest {@link IUserLevel} available offline.
	 */
	public IUserLevel getHighestOfflineLevel();

	/**
	 * Returns the user level IDs as integers, the same type getUserLevel takes as its argument.
	 */
	public Collection<Integer> listUserLevels();
}
