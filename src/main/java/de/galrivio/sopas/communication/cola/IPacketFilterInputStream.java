package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * Cuts the packets out of a byte stream. Implementations need a public constructor (InputStream, PacketConnectionListener, IRxStateListener, ITimeoutObserver, int), which Packet2StreamConverter calls.
 */
interface IPacketFilterInputStream extends Closeable
{
  /**
   * Reads the next packet into the buffer; an empty buffer means the end of the stream.
   */
  public void readPacket(ByteBuffer buffer) throws IOException;
}
