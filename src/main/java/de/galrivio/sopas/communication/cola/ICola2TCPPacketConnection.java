package de.galrivio.sopas.communication.cola;

import java.net.InetAddress;

/**
 * A CoLa 2 packet connection over TCP; it knows the local address of its socket.
 */
interface ICola2TCPPacketConnection
{
  public InetAddress getLocalAddress();
}
