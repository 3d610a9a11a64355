package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * Creates the layers of a CoLa connection: a packet connection from a ConnectInfo, a telegram
 * connection on top of it, and wrappers that route telegrams over a hub address or hub paths. The
 * VARIANT_* strings name the transport a connection is opened on.
 */
public interface IConnectionFactory {

  /**
   * Variant for opening a CoLaConnection on RS over USB (FTDI based)
   */
  String VARIANT_USB = "USB";

  /**
   * Variant for opening a CoLaConnection on RS232
   */
  String VARIANT_RS232 = "RS232";

  /**
   * Variant for opening a CoLaConnection on RS over USB (des-chip based)
   */
  String VARIANT_SERIALLINK = "SerialLink";

  /**
   * Variant for opening a CoLaConnection on RS over USB (im OD-Serie)
   */
  String VARIANT_OD_SERIES = "ODSeries";

  /**
   * Variant for opening a CoLaConnection on UDP
   */
  String VARIANT_UDP = "UDP";

  /**
   * Variant for opening a CoLaConnection on TCP
   */
  String VARIANT_TCP = "TCP";

  /**
   * Creates a cola2 data connection
   * 
   * @param delegate the delegate
   * @param paths the hub path
   * @return the data connection
   */
  ITelegramConnection createCola2TelegramConnection(ITelegramConnection delegate, List<RemotePath> paths);

  /**
   * Creates the packet connection
   * 
   * @param info the packet connection info
   * @return the connection
   */
  IPacketConnection createPacketConnection(ConnectInfo info);

  /**
   * Creates the telegram connection for a hub address
   * 
   * @param connection the delegate
   * @param address the hub address
   * @return the connection
   */
  ITelegramConnection createTelegramConnection(ITelegramConnection connection, HubAddress address);

  /**
   * Creates the data connection
   * 
   * @param connection the packet connection
   * @param info the connect info
   * @return the data connection
   */
  ITelegramConnection createTelegramConnection(IPacketConnection connection, ConnectInfo info);

  /**
   * Creates the scanner
   * 
   * @return the scanner
   */
  IScanner createScanner();
}
