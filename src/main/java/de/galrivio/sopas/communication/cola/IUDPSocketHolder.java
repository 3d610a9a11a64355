package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.SocketAddress;

/**
 * The interface used to add networking functionality to the implementations of {@link IUDPSocketLifecycleStategy}, e.g.
 * dispatching of received datagram packets and error handling.
 * <p>
 * For implementing purposes exclusively.
 * 
 */
interface IUDPSocketHolder extends IConnectable {

  /**
   * Datagrams that arrive on the socket the holder manages go to these listeners; removal needs
   * the same listener instance.
   */
  public void addDatagramListener(IDatagramListener listener);

  public void removeDatagramListener(IDatagramListener remove);

  /**
   * Adds an error listener
   * 
   * @param listener the listener
   */
  public void addErrorListener(IErrorListener listener);

  /**
   * Removes an error listener
   * 
   * @param listener the listener
   */
  public void removeErrorListener(IErrorListener listener);

  /**
   * Send datagram packet over internally managed socket
   * 
   * @param packet the packet
   * @param destination the destination address
   */
  public void send(ByteBuffer packet, SocketAddress destination) throws IOException;

}
