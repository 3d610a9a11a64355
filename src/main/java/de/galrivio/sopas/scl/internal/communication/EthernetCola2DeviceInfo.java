/*
 * Device information for a Cola2 device reached over Ethernet: the SopasInfo goes to the base
 * class, while port numbers, SSL capability and MAC address are answered by a ScanResultHelper
 * built from the scan result node. The type checks report an Ethernet info and not a USB one, and
 * the matching conversions return this object or null.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.internal.SopasInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

class EthernetCola2DeviceInfo extends AbstractCola2DeviceInfo implements
    ICola2EthernetDeviceInfo
{

  EthernetCola2DeviceInfo( IDANode scanResult, List<RemotePath> remotePath,
      SopasInfo sopasInfo )
  {
    super( sopasInfo );
    this.m_scanResultHelper = new ScanResultHelper( scanResult );

    this.m_remotePath = remotePath;

  }

  @Override
  public long getPortNumber( String key )
  {
    return m_scanResultHelper.getPortNumber( key );
  }

  @Override
  public boolean isSSLCapable()
  {
    return m_scanResultHelper.isSSLCapable();
  }

  @Override
  public byte[] getMacAddress()
  {
    return m_scanResultHelper.getMacAddress();
  }

  @Override
  public boolean isCola2EthernetDeviceInfo()
  {
    return true;
  }

  @Override
  public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo()
  {
    return this;
  }

  @Override
  public boolean isCola2USBDeviceInfo()
  {
    return false;
  }

  @Override
  public ICola2USBDeviceInfo toCola2USBDeviceInfo()
  {
    return null;
  }

}
