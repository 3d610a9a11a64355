package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Receives the packets of a packet connection.
 */
public interface IPacketListener
{
  public void onReceive(ByteBuffer packet);
}
