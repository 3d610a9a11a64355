package de.galrivio.sopas.scl;

/**
 * Interface defining some extra device informations returned by a Cola2 device.<br>
 * 
 * @see IDeviceInfo
 */
public interface ICola2DeviceInfo extends IDeviceInfo {

	/**
	 * The status a device can have.
	 */
	public enum DeviceStatus {
		/**
		 * Unknown state.
		 */
		DS_UnknownState,
		/**
		 * Starting up.
		 */
		DS_Startup,
		/**
		 * Service Mode.
		 */
		DS_ServiceMode,
		/**
		 * Normal operation.
		 */
		DS_NormalOperation,
		/**
		 * Suspended operation.
		 */
		DS_SuspendedOperation,
		/**
		 * Service recommended.
		 */
		DS_ServiceRecommended,
		/**
		 * Service required.
		 */
		DS_ServiceRequired,
		/**
		 * Recoverable error.
		 */
		DS_RecoverableError,
		/**
		 * Fatal error.
		 */
		DS_FatalError;
	}

	
	public String getDeviceName();

	public DeviceStatus getDeviceStatus();

	/**
	 * Framing is looked up per field name.
	 */
	public ByteOrder getFraming(String fieldname);

	public String getOrderNumber();

	public String getProjectName();

	/**
	 * Returns true for an Ethernet interface.
	 * @return
	 */
	public boolean isCola2EthernetDeviceInfo();

	/**
	 * Returns true for a USB interface.
	 * @return
	 */
	public boolean isCola2USBDeviceInfo();
	
	public boolean hasChallengeResponseSupport();
	
	public boolean isCheckApplicationInterfaces();

	public boolean isCheckConfiguration();

	public boolean isCheckDevice();

	public boolean isCheckEnvironment();

	public boolean isCheckFirmware();

	public boolean isConfirmConfiguration();

	public boolean isRunSetupProcedure();

	public boolean isWait();
	
	/**
	 * These are counterparts of isCola2EthernetDeviceInfo and isCola2USBDeviceInfo. Call the
	 * matching check first.
	 */
	public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo();

	public ICola2USBDeviceInfo toCola2USBDeviceInfo();


}
