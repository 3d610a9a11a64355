package de.galrivio.sopas.communication.cola;

/**
 * Scans a connection for devices.
 */
interface IScanProcedure
{
  public IScanResult scan(ConnectInfo scanInfo, PacketConnectionListener listener);
}
