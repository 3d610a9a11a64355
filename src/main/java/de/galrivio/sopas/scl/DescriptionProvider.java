package de.galrivio.sopas.scl;

import de.galrivio.sopas.udd.jaxb.adapter.et.JaxbDescriptionParser;

import java.io.IOException;
import java.net.URL;
import java.util.List;

/**
 * This class contains utility-methods to create a deviceDescription.
 */

public abstract class DescriptionProvider {

	/**
	 * Final and set only by a constructor. It is null only if a subclass passes null, which
	 * validateParser reports on each create call.
	 */
	private final DescriptionParser m_descriptionParser;

	public DescriptionProvider() {
		// Without an explicit parser, the JAXB-based parser is used.
		this(new JaxbDescriptionParser());
	}

	public DescriptionProvider(DescriptionParser descriptionParser) {
		m_descriptionParser = descriptionParser;
	}

	/**
	 * Gets the deviceDescription for the actually connected device. Info and reader must be obtained from this device.
	 * 
	 * @param info
	 *            The deviceInfo.
	 * @param reader
	 * 
	 * @return The device description or null if the device description cannot be obtained.
	 * @throws IOException
	 */
	public abstract IDeviceDescription getDescription(IDeviceInfo info, ISDDReader reader) throws IOException;

	/**
	 * This method creates device descriptions from CID.
	 * 
	 * @param file
	 *            The CID file to be used for the creation of the device descriptions.
	 * @param isShort
	 * @return a list containing 0 or more device descriptions.
	 * @throws IOException
	 *             If descriptions not be created.
	 */
	protected final List<IDeviceDescription> createFromCID(URL file, boolean isShort) throws IOException {
		// Checked before every delegation, so a missing parser gives an IllegalStateException with
		// a message rather than a NullPointerException.
		validateParser();
		return m_descriptionParser.parseFromCID(file, isShort);
	}

	/**
	 * This method creates device descriptions from CID.
	 * 
	 * @param file
	 *            The CID file to be used for the creation of the device descriptions.
	 * @param isShort
	 * @param definitionFile
	 * @param classloader
	 * @param deviceDescriptionLookup
	 * @return a list containing 0 or more device descriptions.
	 * @throws IOException
	 *             If descriptions not be created.
	 */
	protected final List<IDeviceDescription> createFromCID(URL file, boolean isShort, URL definitionFile,
			ClassLoader classloader, DeviceDescriptionFilter deviceDescriptionLookup) throws IOException {
		validateParser();
		// Passes straight through to the parser's filtered overload. In DescriptionParser that
		// overload drops the extra arguments unless overridden.
		return m_descriptionParser.parseFromCID(file, isShort, definitionFile, classloader, deviceDescriptionLookup);
	}

	/**
	 * This method creates device descriptions from SDD.
	 * 
	 * @param file
	 *            The SDD file to be used for the creation of the device description.
	 * @return a list containing 0 or more device descriptions.
	 * @throws IOException
	 *             If descriptions not be created.
	 */
	protected final List<IDeviceDescription> createFromSDD(URL file) throws IOException {
		validateParser();
		return m_descriptionParser.parseFromSDD(file);
	}

	/**
	 * This method creates device descriptions from SDD.
	 * 
	 * @param sddfile
	 *            The SDD file to be used for the creation of the device description.
	 * @param deviceDescriptionLookup
	 * @return a list containing 0 or more device descriptions.
	 * @throws IOException
	 *             If descriptions not be created.
	 */
	protected final List<IDeviceDescription> createFromSDD(URL sddfile, DeviceDescriptionFilter deviceDescriptionLookup)
			throws IOException {
		validateParser();
		return m_descriptionParser.parseFromSDD(sddfile, deviceDescriptionLookup);
	}

	/**
	 * The check runs at use rather than at construction. A provider whose getDescription never
	 * calls a create method therefore works without a parser.
	 */
	private void validateParser() {
		if (m_descriptionParser == null) {
			throw new IllegalStateException("Creator methods are not available. Reason: No DescriptionParser has been set to DescriptionProvider.");
		}
	}

}
