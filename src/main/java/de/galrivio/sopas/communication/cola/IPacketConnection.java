package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * A Connection for cola byte buffers
 * 
 * Events are specified in PacketConnectionListener interface
 * 
 * 
 */
public interface IPacketConnection extends IErrorAble, IConnectable {

  /**
   * Error identifiers shared by packet connections. They are plain strings, so code that handles
   * these errors depends on the exact text staying unchanged.
   */
  public static final String ERR_NO_CONNECTION = "ERR_NO_CONNECTION";
  public static final String ERR_COMMUNICATION = "ERR_COMMUNICATION";
  /**
   * Adds a packet connection listener to this connection
   * 
   * @param listener the listener
   */
  public void addPacketConnectionListener(PacketConnectionListener listener);

  /**
   * Removes a packet connection listener from this connection
   * 
   * @param listener the listener
   */
  public void removePacketConnectionListener(PacketConnectionListener listener);

  /**
   * Adds a packet listener to this connection
   * 
   * @param listener the listener
   */
  public void addPacketListener(IPacketListener listener);

  /**
   * Removes a packet listener from this connection
   * 
   * @param listener the listener
   */
  public void removePacketListener(IPacketListener listener);

  /**
   * Adds a raw receive Listener
   * 
   * @param listener the listener to add
   */
  public void addRawReceiveListener(IRawReceiveListener listener);

  /**
   * Removes a raw receive Listener
   * 
   * @param listener the listener to remove
   */
  public void removeRawReceiveListener(IRawReceiveListener listener);

  /**
   * Adds a packet send listener to this connection
   * 
   * @param listener the listener to add
   */
  public void addPacketSendListener(IPacketSendListener listener);

  /**
   * Removes a packet send listener from this connection
   * 
   * @param listener the listener to remove
   */
  public void removePacketSendListener(IPacketSendListener listener);

  /**
   * Sends a byte array
   * @param packet the packet
   * @throw IOException if send failed
   */
  public void sendPacket(ByteBuffer packet) throws IOException;



}
