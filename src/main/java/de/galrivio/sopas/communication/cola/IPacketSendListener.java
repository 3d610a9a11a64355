package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Told about each packet a packet connection sends.
 */
public interface IPacketSendListener
{
  public void onSend(ByteBuffer packet);
}
