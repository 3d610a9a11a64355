package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.IDANode;

import java.util.List;

/**
 * An interface to the device information read from a SOPAS device.
 * 
 */
public interface IDeviceInfo {

	// ========================================================================
	// Inner types
	// ========================================================================

	public static enum SegmentSize {
		/**
		 * The names carry an underscore because Java identifiers cannot start with a digit.
		 * getValue gives the plain number, e.g. _16384 gives 16384. The steps are not a fixed
		 * ratio: 4 to 8 is twice, while 16 to 64 is four times.
		 */
		_4(4), _8(8), _16(16), _64(64), _256(256), _1024(1024), _4096(4096), _16384(16384);

		private final int m_value;

		private SegmentSize(int value) {
			this.m_value = value;
		}

		public int getValue() {
			return this.m_value;
		}
	}

	public static enum HubFunctionality {
		/**
		 * Code that stores or compares ordinal() depends on the order of these constants.
		 */
		NO_SUB_DEVICES, SUB_DEVICES_WITH_DETAILS, SUB_DEVICES_WITH_MAX_ADDR, SUB_DEVICES_EXTENDED;
		
		/*
			09 - Sub Device support with details (aka: 0x09 Sub Device support with details
				Hubfunctionality apportionment. This bit inicates that this is a Hub, which supports
				a) CMD_HUBFUNC_GETINFO with Kind 2 and
				b) CMD_HUBFUNC_BINDTO -> CMD_HUBFUNC_UNBIND.

			0a - Sub Device support with max. address (aka: 0x0a Sub Device addresses support with max address)
				Hubfunctionality apportionment. This bit indicates that this is a Hub, which support
				a) an additional CMD_HUBFUNC_GETINFO with Kind 1 and 
				b) this shall be the MAX address of a sub device for this Gateway.

			6e - Sub Device support with extended address range (aka: 0x6e Subdevice support withh extended address range)
				The Flag indicates that the device supports the use of CMD_HUBFUNC_SETADDR to assign an address the
				range 1 to up to 36 characters to a device.
		 */	
	}

	// ========================================================================
	// Instance methods
	// ========================================================================

	/**
	 * This method returns the value of the UserData2 field in the DeviceIdent section of the SDD or CID. Usually, this field contains the Serial Number of the connected device.
	 * 
	 * @return A string which can be parsed and compared with your related device information.
	 */
	public String getSerialNumber();

	/**
	 * Returns the correctly parsed firmware version number.<br>
	 * A firmware version number has the following format: a.b.c.d
	 * <p>
	 * The parts have the following meaning:<br>
	 * - a is the Major version number and can be in the range 0..127.<br>
	 * - b is the minor version number and can be in the range 0..255<br>
	 * - c is the release version number and can be in the range 0..255<br>
	 * - d is the build version number and can be in the range 0..65535
	 * 
	 * @return The correctly parsed version of the firmware for this device.
	 */
	public String getFirmwareVersion();

	/**
	 * @return Returns the additional timeout set to be used by this device.
	 */
	public long getAdditionalTimeout();

	/**
	 * Getting the current device identifcation object.<br>
	 * Returns an object representing the current connected device.
	 * 
	 * @return The corresponding identifaction object.
	 */
	public IDeviceIdent getDeviceIdent();

	/**
	 * Gets the current identification object used to download firmware.
	 * 
	 * @return The corresponding identification object.
	 */
	public IFirmwareDownloadIdent getFirmwareDownloadIdent();

	/**
	 * What version of the SOPAS protocol does this devices implement?<br>
	 * Get the currently used version of the SOPAS implementation.
	 * @return the SOPAS version
	 */
	public IDANode getSopasVersion();

	/**
	 * This method will be useful to get all the sub-devices. The list is readonly.
	 * 
	 * @return A readonly list of integers between range 0x01 and 0xfe. The method will always return a non-null reference.
	 */
	public List<Integer> getSubDevices();

	/**
	 * The hub address of the device.
	 * <p>
	 * When doing TCP connections each device can have a sub-device over the hub address concept.
	 * 
	 * @return the addresses of the device or a very short length list if no sub-devices could be found.
	 */
	public List<Integer> getHubAddress();

	/**
	 * Returns the hubfunctionality of a SOPAS device
	 * @return A value from the enumeration type HubFunctionality.
	 * @see HubFunctionality 
	 */
	public HubFunctionality getHubFunctionality();

	/**
	 * Returns the location name of the device
	 * @return The returned value may be <i>null</i> if
	 * no location name was found at the device.
	 */
	public String getLocationName();

	/**
	 * Returns the size of the segment size to be used for bulkTransfers at this device.
	 * @return
	 */
	public SegmentSize getSegmentSize();
	
	/**
	 * Returns true for a Cola2 device. <b>Note:</b> You can safely cast to the {@link ICola2DeviceInfo } interface.
	 * 
	 * @return
	 */
	public boolean isCola2DeviceInfo();
	
	/**
	 * Returns a ICola2USBDeviceInfo or an ICola2EthernetDeviceInfo depending on the underlying physical interface.
	 * In case of a legacy device it is null.
	 * @return
	 */
	public ICola2DeviceInfo toCola2DeviceInfo();
	
	/**
	 * Capability flags from the device information. Check the matching flag before using the
	 * feature.
	 */
	public boolean hasBulkTransferSupport();
	
	public boolean hasCheckPasswordMethodSupport();
	
	public boolean hasCidChecksumSupport();
	
	public boolean hasCidUploadSupport();
	
	public boolean hasEventPollingSupport();
	
	public boolean hasHashValueSupport();
	
	public boolean hasPmdUploadSupport();
	
	public boolean hasProcIndexSupport();
	
	public boolean hasSDDUploadSupport();

	public boolean hasShortCidUploadSupport();
	
	public boolean hasSimultaneousMethodsSupport();

	/**
	 * This method checks whether or not this device is a system device or a sensor.
	 * <p>
	 * @return true if the device is a system device; false otherwise.
	 */
	public boolean isSystem();

}
