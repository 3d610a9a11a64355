/*
 * Picks a device-info reader for a device and hands the read to it, creating a new reader on each
 * call so no state is shared. The first method sends devices whose connection is an
 * IOLinkConnection to the IO-Link read, passing the box version; every other device gets the Cola
 * read with its hub address. The second method, for Cola2 devices reached by remote path, uses a
 * system property to choose between the legacy Cola reader and the Cola2 reader.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.List;

/**
 * Read DeviceInfo information from a sensor.
 */
public class DeviceInfoReader {

  /**
   * System property read on every Cola2 call, so it can be changed at runtime without restarting.
   */
  private static final String PROP_LEGACY_DEVICE_INFO_READER = "legacyDeviceInfoReader";

  /**
   * Method to read the {@link IDeviceInfo} of the attached device.
   *
   * @return the {@link IDeviceInfo} of the attached device.
   * @throws IOException if reading from the device fails
   */
  public IDeviceInfo readDeviceInfo(final IDADevice device, HubAddress hubAddr ) throws IOException {

    // Only an AbstractDeviceImpl exposes getConnection, so other device types skip the IO-Link
    // check.
    if ( device instanceof AbstractDeviceImpl ){
      if ( ((AbstractDeviceImpl ) device ).getConnection() instanceof IOLinkConnection ){
        String boxVersion = ((IOLinkConnection) ((AbstractDeviceImpl ) device ).getConnection()).getInternalIIOLinkConnection().getBoxVersion();
        return new ColaDeviceInfoReader().readIOLinkDeviceInfo( device, hubAddr, boxVersion );
      }
    }
    ColaDeviceInfoReader reader = new ColaDeviceInfoReader();
    return reader.readDeviceInfo( device, hubAddr );
  }

  public IDeviceInfo readDeviceInfo(Cola2DeviceImpl aDevice , List<RemotePath> remotePath) throws IOException
  {
    String property = System.getProperty(PROP_LEGACY_DEVICE_INFO_READER);
    // Boolean.parseBoolean ignores case, so "TRUE" selects the legacy reader, while "yes", "1" or
    // an unset property select the Cola2 reader.
    boolean legacyDeviceInfoReader = property != null && Boolean.parseBoolean(property);
    if ( legacyDeviceInfoReader ) {
      return new ColaDeviceInfoReader().readDeviceInfo( aDevice, remotePath );
    }
    else {
      return new Cola2DeviceInfoReader().readDeviceInfo( aDevice, remotePath );
    }
  }

}
