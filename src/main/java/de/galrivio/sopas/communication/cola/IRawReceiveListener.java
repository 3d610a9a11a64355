package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Receives the raw bytes a packet connection reads, before framing.
 */
public interface IRawReceiveListener
{
  public void onReceive(ByteBuffer rawData);
}
