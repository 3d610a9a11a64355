/*
 * Empty IRawReceiveListener, so subclasses override onReceive only where raw data matters.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

public abstract class RawReceiveAdapter implements IRawReceiveListener
{
  public void onReceive( final ByteBuffer rawData )
  {
    // hook
  }
}
