package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * The abstraction of UDP's network address configurations and the corresponding UDP communication types.
 * <p>
 * The UDP connection type that is used depends on the implementing <code>IUDPSocketLifecycleStategy</code> subclass.
 * 
 * 
 */
public interface IUDPSocketLifecycleStategy {

  /**
   * The constant signalizes use for unicast datagram protocol communication.
   */
  public final static String MODE_UNICAST = "Unicast";


  /**
   * The constant signalizes use for multicast datagram protocol communication.
   */
  public final static String MODE_MULTICAST = "Multicast";


  /**
   * The constant signalizes use for broadcast datagram protocol communication.
   */
  public final static String MODE_BROADCAST = "Broadcast";


  /**
   * Creating a corresponding <code>DatagramSocket</code> depending on connection configuration.
   * 
   * @param connectInfo corresponding connect info, not null
   * @return the socket
   * @throws IOException in case of any transmission error.
   */
  public DatagramSocket createSocket(ConnectInfo connectInfo) throws IOException;


  /**
   * Closing a corresponding <code>DatagramSocket</code> depending on connection configuration.
   * 
   * @param closingSocket the socket to close
   * @param connectInfo the connect info of the corresponding socket
   * @throws IOException in case of transmission error.
   */
  public void closeSocket(DatagramSocket closingSocket, ConnectInfo connectInfo) throws IOException;

}
