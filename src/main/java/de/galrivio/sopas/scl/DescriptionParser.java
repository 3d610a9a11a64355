package de.galrivio.sopas.scl;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * This class contains utility methods for creating IDeviceDescription from different type of descriptions.
 */

public abstract class DescriptionParser {


	public DescriptionParser() {
	}

	/**
	 * This methods creates a deviceDescription from a *.cid file.
	 * 
	 * @param cidFile
	 *            The cidFile.
	 * @param isShort
	 *            flag indicating that file is short SDD
	 * @return The deviceDescription.
	 * @throws IOException
	 *             If the CID cannot be parsed.
	 */
	public abstract List<IDeviceDescription> parseFromCID(URL cidFile, boolean isShort) throws IOException;
	
	/**
	 * Creates device description (SCL variable and method format) for cid files.
	 * @param cidFile The cidFile.
	 * @param isShort flag indicating that file is short SDD
	 * @param definitionFile The definition file
	 * @param classLoader The class loader
	 * @param variantFilterLookup Used to find compliant variant filter
	 * @return The device description list.
	 * @throws IOException If descriptions cannot be parsed.
	 */
	public List<IDeviceDescription> parseFromCID(URL cidFile, boolean isShort, URL definitionFile, 
			ClassLoader classLoader, DeviceDescriptionFilter variantFilterLookup) throws IOException {
		// By default definitionFile, classLoader and variantFilterLookup are ignored and the
		// two-argument parse is used. Subclasses override this to make use of them.
		return parseFromCID(cidFile, isShort);
	}
	 
	/**
	 * This method creates device descriptions from SDD.
	 * 
	 * @param sddFile
	 *            The SDD where the description(s) will be read from.
	 * @return A list with 0 or more device descriptions.
	 * @throws IOException
	 *             If SDD cannot be parsed.
	 */
	public abstract List<IDeviceDescription> parseFromSDD(URL sddFile) throws IOException;
	
	/**
	 * Creates device description (SCL variable and method format) for sdd files.
	 * @param sddfile The sdd file
	 * @param variantFilterLookup Used to find compliant variant filter
	 * @return The device description list.
	 * @throws IOException If descriptions cannot be parsed.
	 */
	public List<IDeviceDescription> parseFromSDD(URL sddfile, 
			DeviceDescriptionFilter variantFilterLookup) throws IOException {
		// The filter is ignored here unless a subclass overrides this overload.
		return parseFromSDD(sddfile);
	}	
	
}
