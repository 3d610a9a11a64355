package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Receives the datagrams of a UDP socket.
 */
interface IDatagramListener
{
  public void onReceive(ByteBuffer datagram);
}
