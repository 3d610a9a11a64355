package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.internal.ISopasInfo;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This object is filled with the information of a sensor read by a DeviceInfoReader
 */
class DeviceInfo implements IDeviceInfo {

	/**
	 * Additional fields stay null (timeout 0) unless the matching Builder setter is called.
	 */
	private String m_firmwareVersion = null;
	private String m_locationName = null;
	private long m_additionalTimeout = 0;
	private IFirmwareDownloadIdent m_firmwareDownloadIdent = null;
	private String m_serialNumber = null;
	private List<Integer> m_hubAddress = null;
  public List<RemotePath> m_remotePath;
	/**
	 * Filled only through Builder.subDevice; getSubDevices hands out a read-only view of this same
	 * list.
	 */
	private final ArrayList<Integer> m_subDevices = new ArrayList<Integer>();

	/**
	 * Create the object
	 */
	protected DeviceInfo() {
	}

	/**
	 * Return the DeviceIdent
	 */
	@Override
	public IDeviceIdent getDeviceIdent() {
		return m_deviceIdent;
	}
	private IDeviceIdent m_deviceIdent;

	/**
	 * Return the SopasVersion
	 */
	@Override
	public IDANode getSopasVersion() {
		return m_sopasVersion;
	}
	private IDANode m_sopasVersion;

	/**
	 * Return the SopasInfo object
	 */
	public ISopasInfo getSopasInfo(){
		return m_sopasInfo;
	}
	private ISopasInfo m_sopasInfo;

	/**
	 * Return the additional field "FirmwareVersion"
	 */
	@Override
	public String getFirmwareVersion() {
		return m_firmwareVersion;
	}

	/**
	 * Return the additional field "LocationName"
	 */
	@Override
	public String getLocationName() {
		return m_locationName;
	}

	/**
	 * Return the additional field "AdditionalTimeout"
	 */
	@Override
	public long getAdditionalTimeout() {
		return m_additionalTimeout;
	}

  /**
   * Return the additional field "SerialNumber"
   */
  @Override
  public String getSerialNumber() {
    return m_serialNumber;
  }

  /**
	 * Return the additional field "HubAddress"
	 */
	@Override
	public List<Integer> getHubAddress() {
		return m_hubAddress;
	}

	/**
	 * Return the additional fields "SubDevices"
	 */
	@Override
	public List<Integer> getSubDevices() {

		// This is a view, not a copy, so sub-devices added later through a Builder that still
		// holds this object show through.
		return Collections.unmodifiableList(m_subDevices);
	}

	/**
	 * Return if the device has the SopasMethod "CIDUpload"
	 */
	@Override
	public boolean hasCidUploadSupport() {

		final ISopasInfo sopasInfo = getSopasInfo();
		// Without a SopasInfo every capability query answers false instead of failing.
		return sopasInfo == null ? false : sopasInfo.isCidUploadProvided();
	}

	/**
	 * Return if the device has the SopasMethod "ShortCIDUpload"
	 */
	@Override
	public boolean hasShortCidUploadSupport() {

		final ISopasInfo sopasInfo = getSopasInfo();
		return sopasInfo == null ? false : sopasInfo.isShortCidUploadProvided();
	}

	/**
	 * Return if the device has the SopasMethod "PmdUpload"
	 */
	@Override
	public boolean hasPmdUploadSupport() {
		final ISopasInfo sopasInfo = getSopasInfo();
		return sopasInfo == null ? false : sopasInfo.isPmdUploadProvided();
	}

	/**
	 * Return if the device has the SopasMethod "Jarupload"
	 */
	@Override
	public boolean hasSDDUploadSupport() {
		final ISopasInfo sopasInfo = getSopasInfo();
		return sopasInfo == null ? false : sopasInfo.isJarUploadProvided();
	}

	/**
	 * Return if this device has the ProcIndex
	 */
	@Override
	public boolean hasProcIndexSupport() {
		final ISopasInfo sopasInfo = getSopasInfo();
		return sopasInfo == null ? false : sopasInfo.isProcIndexSupported();
	}


  /**
	 * Return if the device has the EventPolling
	 */
	@Override
	public boolean hasEventPollingSupport() {
		final ISopasInfo sopasInfo = getSopasInfo();
		return sopasInfo == null ? false : sopasInfo.isEventPollingSupported();
	}

	@Override
	public IFirmwareDownloadIdent getFirmwareDownloadIdent() {
		return m_firmwareDownloadIdent;
	}

	/**
	 * Return if the device has the SopasMethod "PasswordCheck"
	 */
	@Override
  public boolean hasCheckPasswordMethodSupport(){
    final ISopasInfo sopasInfo = getSopasInfo();
    return sopasInfo == null ? false : sopasInfo.isCheckPasswordMethodProvided();
  }

	/**
	 * Return the segment size of the device, or null if no SopasInfo is present
	 */
	@Override
  public SegmentSize getSegmentSize(){
    if ( getSopasInfo() == null ){
      return null;
    }
    // The raw value from SopasInfo is used as an ordinal. A value outside the enum's range throws
    // ArrayIndexOutOfBoundsException, so enum constants must keep their order.
    return SegmentSize.values()[ getSopasInfo().getSegmentSize() ];
  }

  /**
	 * Return the hub functionality of the device, or null if no SopasInfo is present
	 */
  @Override
  public HubFunctionality getHubFunctionality(){
    if ( getSopasInfo() == null ){
      return null;
    }
    // Same ordinal rule as getSegmentSize: HubFunctionality constants must stay in the order of
    // the raw values.
    return HubFunctionality.values()[ getSopasInfo().getHubFunctionality() ];
  }

	/**
	 * Return if the device has the Simultaneous methods support
	 */
  @Override
  public boolean hasSimultaneousMethodsSupport(){
    final ISopasInfo sopasInfo = getSopasInfo();
    return sopasInfo == null ? false : sopasInfo.isSimultaneousMethodsSupported();
  }

	/**
	 * Return if the device has the hash value support
	 */
  @Override
  public boolean hasHashValueSupport(){
    final ISopasInfo sopasInfo = getSopasInfo();
    return sopasInfo == null ? false : sopasInfo.isHashValueSupported() ;
  }

  /**
   * Return if the device has the SopasMethod "BulkTransfer"
   */
  @Override
  public boolean hasBulkTransferSupport() {
    final ISopasInfo sopasInfo = getSopasInfo();
    return sopasInfo == null ? false : sopasInfo.isBulkTransferSupported();
  }

  /**
	 * Return if the device has the SopasMethod "CidChecksum"
	 */
  @Override
  public boolean hasCidChecksumSupport(){
    final ISopasInfo sopasInfo = getSopasInfo();
    return sopasInfo == null ? false : sopasInfo.isCidChecksumProvided() ;
  }

	/**
	 * Return if the device is system capable
	 */
	@Override
	public boolean isSystem() {
		// False when no SopasInfo has been set, like the other capability queries.
		return getSopasInfo() == null ? false : getSopasInfo().isSystemCapable();
	}

	/**************************************************
	 * Builder
	 **************************************************/

	/**
	 * Builder for the DeviceInfo object
	 */
	static class Builder {

		/**
		 * The object to be built
		 */
		protected DeviceInfo m_ret = null;

		/**
		 * Constructor
		 * @param ret The object to be built
		 */
		Builder(final DeviceInfo ret) {
			// Fills an existing object instead of a new one. Passing null makes every setter throw
			// IllegalStateException.
			m_ret = ret;
		}

		/**
		 * Constructor
		 */
		Builder() {
			m_ret = new DeviceInfo();
		}

		/**
		 * Set DeviceIdent
		 * @param deviceIdent DeviceIdent
		 * @return The modified Builder object
		 */
		Builder deviceIdent(final IDeviceIdent deviceIdent) {
			// Every setter checks first, so a Builder that has already built throws instead of
			// changing a DeviceInfo that has been handed out.
			checkState();
			m_ret.m_deviceIdent = deviceIdent;
			return this;
		}

		/**
		 * Set SopasVersion
		 * @param sopasVersion SopasVersion
		 * @return The modified Builder object
		 */
		Builder sopasVersion(final IDANode sopasVersion) {
			checkState();
			m_ret.m_sopasVersion = sopasVersion;
			return this;
		}

		/**
		 * Set additional field "FirmwareVersion"
		 * @param firmwareVersion FirmwareVersion
		 * @return The modified Builder object
		 */
		Builder firmwareVersion(final String firmwareVersion) {
			checkState();
			m_ret.m_firmwareVersion = firmwareVersion;
			return this;
		}

		/**
		 * Set additional field "SerialNumber"
		 * @param serialNumber SerialNumber
		 * @return The modified Builder object
		 */
		Builder serialNumber(final String serialNumber) {
			checkState();
			m_ret.m_serialNumber = serialNumber;
			return this;
		}

    /**
		 * Set additional field "LocationName"
		 * @param locationName LocationName
		 * @return The modified Builder object
		 */
		Builder locationName(final String locationName) {
			checkState();
			m_ret.m_locationName = locationName;
			return this;
		}

    /**
		 * Set additional field "AdditionalTimeout"
		 * @param additionalTimeout AdditionalTimeout
		 * @return The modified Builder object
		 */
		Builder additionalTimeout(final long additionalTimeout) {
			checkState();
			m_ret.m_additionalTimeout = additionalTimeout;
			return this;
		}

		Builder firmwareDownloadIdent(final IFirmwareDownloadIdent firmwareDownloadIdent) {
			checkState();
			m_ret.m_firmwareDownloadIdent = firmwareDownloadIdent;
			return this;
		}
		/**
		 * Set additional field "HubAddress"
		 * @param hubAddress HubAddress
		 * @return The modified Builder object
		 */
		Builder hubAddress(final HubAddress hubAddress) {
			checkState();
			// Copies the sub-addresses into a fresh list, so later changes to the HubAddress array
			// do not reach this DeviceInfo. A null hubAddress throws NullPointerException.
			final ArrayList<Integer> l = new ArrayList<Integer>();
			for (int i = 0; i < hubAddress.getSubAddresses().length; i++) {
				l.add(hubAddress.getSubAddresses()[i]);
			}
			m_ret.m_hubAddress = Collections.unmodifiableList(l);
			return this;
		}

    Builder remotePath( List<RemotePath> remotePath ) {
      checkState();
      // This wraps the caller's list without copying it, so later changes to that list are visible
      // through m_remotePath.
      m_ret.m_remotePath = Collections.unmodifiableList(remotePath);
      return this;
    }

		/**
		 * Add the Subdevice with the specified subaddress
		 * @param subAddress SubAddress to be added
		 * @return The modified builder object
		 */
		Builder subDevice(final Integer subAddress) {
			checkState();
			// Order is kept and duplicates are not filtered.
			m_ret.m_subDevices.add(subAddress);
			return this;
		}

		/**
		 * Set object containing the Sopas info fields
		 * @param sopasInfo Object containing the Sopas info fields
		 * @return The modified builder object
		 */
		Builder sopasInfo(final ISopasInfo sopasInfo) {
			checkState();
			m_ret.m_sopasInfo = sopasInfo;
			return this;
		}

		/**
		 * Check for correct object state
		 * @throws IllegalStateException If the state check fails
		 */
		protected void checkState() {
			if (m_ret == null) {
				throw new IllegalStateException();
			}
		}

		/**
		 * Finalize the DeviceInfo object and return it.
		 * The builder cannot be used any further afterwards.
		 * @return The DeviceInfo object, or null if it has already been built once
		 */
		DeviceInfo build() {
			// The finally block runs after the return value is taken. The first call returns the
			// object, and every later call returns null.
			try {
				return m_ret;
			} finally {
				m_ret = null;
			}
		}
	}

  @Override
  public boolean isCola2DeviceInfo()
  {
    // A plain DeviceInfo is never a Cola2 info, so toCola2DeviceInfo returns null to match.
    return false;
  }

  @Override
  public ICola2DeviceInfo toCola2DeviceInfo()
  {
    return null;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append( "DeviceIdent=\"" ).append( getDeviceIdent() ).append( "\", " );
    builder.append( "SopasVersion.version=\"" ).append( getSopasVersion() ).append( "\", " );

    // fields from SopasInfo
    if ( getSopasInfo() != null ) {
    builder.append( "SopasInfo.CIDUploadSupported=\"" ).append( getSopasInfo().isCidUploadProvided() ).append( "\", " );
    builder.append( "SopasInfo.ShortUDDUploadSupported=\"" ).append( getSopasInfo().isShortCidUploadProvided() ).append( "\", " );
    builder.append( "SopasInfo.PMDUploadSupported=\"" ).append( getSopasInfo().isPmdUploadProvided() ).append( "\", " );
    builder.append( "SopasInfo.LocationNameExists=\"" ).append( getSopasInfo().isLocationNameSupported() ).append( "\", " );
    builder.append( "SopasInfo.SegmentSize=\"" ).append( getSopasInfo().getSegmentSize() ).append( "\", " );
    builder.append( "SopasInfo.SupportsEventPolling=\"" ).append( getSopasInfo().isEventPollingSupported() ).append( "\", " );
    builder.append( "SopasInfo.hasProcIndex=\"" ).append( getSopasInfo().isProcIndexSupported() ).append( "\", " );
    builder.append( "SopasInfo.CIDChecksumProvided=\"" ).append( getSopasInfo().isCidChecksumProvided() ).append( "\", " );
    builder.append( "SopasInfo.CheckPasswordProvided=\"" ).append( getSopasInfo().isCheckPasswordMethodProvided() ).append( "\", " );
    builder.append( "SopasInfo.hubFunctionality=\"" ).append(getSopasInfo().getHubFunctionality() ).append( "\", " );
    builder.append( "SopasInfo.JarUploadSupported=\"" ).append( getSopasInfo().isJarUploadProvided() ).append( "\", " );
    builder.append( "SopasInfo.hasFirmwareDownloadAlgorithm=\"" ).append( getSopasInfo().isFirmwareDownloadIdentProvided() ).append( "\", " );
    builder.append( "SopasInfo.SimultaneousMethodsSupport=\"" ).append( getSopasInfo().isSimultaneousMethodsSupported() ).append( "\", " );
    builder.append( "SopasInfo.HashValueSupport=\"" ).append( getSopasInfo().isHashValueSupported() ).append( "\", " );
    builder.append( "SopasInfo.HasAdditionalTimeout=\"" ).append( getSopasInfo().isAdditionalTimeoutProvided() ).append( "\", " );
    builder.append( "SopasInfo.BulkTransferSupported=\"" ).append( getSopasInfo().isBulkTransferSupported() ).append( "\", " );
    }

    // fields from AdditionalFields
    builder.append( "FirmwareVersion=\"" ).append( getFirmwareVersion() ).append( "\", " );
    builder.append( "SerialNumber=\"" ).append( getSerialNumber() ).append( "\", " );
    builder.append( "LocationName=\"" ).append( getLocationName() ).append( "\", " );

    // additional properties
    builder.append( "SDD upload support" ).append( "=" ).append( hasSDDUploadSupport() ).append( ", " );
    // Prints "null" when no hub address was set.
    builder.append( "HubAddress" ).append( "=" ).append( getHubAddress() ).append( ", " );
    // The list prints its own brackets inside the braces, e.g. SubDevices={[1, 2]}.
    builder.append( "SubDevices" ).append( "={" ).append( getSubDevices() ).append( "}, " );
    builder.append( "EventPollingSupport" ).append( "=" ).append( hasEventPollingSupport() ).append( ", " );

    builder.append( "AdditionalTimeout" ).append( "=" ).append( getAdditionalTimeout() ).append( ", " );
    builder.append( "FirmwareDownloadIdent" ).append( "=" ).append( getFirmwareDownloadIdent() ).append( ", " );

    return builder.toString();
  }

}
