/*
 * Decides whether a device file may be written by comparing the user level the file needs with the
 * user level the device currently has.
 */
package de.galrivio.sopas.device.apiimpl;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAFile;

/**
 * {@link IDAFile} for any device implementation
 *
 */
public abstract class DAFile implements IDAFile
{
  private final IDADevice m_device;
  
  public DAFile(IDADevice device)
  {
    m_device = device;
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isWritable()
  {
    // Writable when the file's level compares equal to or below the device's level.
    return (getUserLevel().compareTo(m_device.getUserLevel()) <= 0);
  }
  
  /**
   * {@inheritDoc}
   */
  public boolean isAvailable()
  {
    return true;
  }
}
