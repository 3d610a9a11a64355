/*
 * Frames outgoing commands into single packets, sends them over the packet connection, and turns
 * incoming packets into OK, error or data callbacks on the protocol listener. A two-value state
 * guarded by m_stateSync lets a sender wait for the previous reply: sendCommand sets
 * WAITING_FOR_RESPONSE, and the packet listener resets it to IDLE and notifies after any incoming
 * packet. initialize must run before sendCommand, because it sets the connection and the starting
 * state.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IODProtocolListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * State machine representing the OD protocol. This will filter all meta responses
 * and will map commands to their corresponding semantics.
 */
public final class ODProtocolMachine implements IODProtocolMachine {

  private static final long STATE_WAIT_DURATION = 500;
  private static final Logger LOG = Logger.getLogger(ODProtocolMachine.class.getName());
  /**
   * Received packets equal to one of these framed byte sequences are reported as OK or error
   * instead of data.
   */
  private static final ByteBuffer RESPONSE_OK = new ByteBuffer().append((byte) 0x02).append((byte) 0x3e).append((byte) 0x03);
  private static final ByteBuffer RESPONSE_ERROR = new ByteBuffer().append((byte) 0x02).append((byte) 0x3f).append((byte) 0x03);

  private enum State { IDLE, WAITING_FOR_RESPONSE }

  private final PacketListener m_packetListener = new PacketListener();
  private final SafeSync m_stateSync = new SafeSync();

  private IODProtocolListener m_odListener;
  private IPacketConnection m_connection;
  private volatile State m_state;

  /**
   * {@inheritDoc}
   *
   * @param connection {@inheritDoc}
   * @param odListener {@inheritDoc}
   */
  @Override
  public void initialize(IPacketConnection connection, IODProtocolListener odListener) {
    m_connection = connection;
    // The listener is registered before m_odListener is set; a packet arriving in that gap finds a
    // null listener and only resets the state.
    m_connection.addPacketConnectionListener(m_packetListener);
    m_odListener = odListener;
    m_state = State.IDLE;
  }

  /**
   * {@inheritDoc}
   */
  public void terminate() {
    // m_state is left as it is; a later initialize sets it back to IDLE.
    m_odListener = null;
    if (m_connection != null) {
      m_connection.removePacketConnectionListener(m_packetListener);
      m_connection = null;
    }
  }

  /**
   * {@inheritDoc}
   *
   * @param command {@inheritDoc}
   */
  public void sendCommand(Command command) throws IOException {
    ByteBuffer payload = new ByteBuffer();
    
    // Frame: start byte, first part, separator, second part, then optional separator and data,
    // then end byte; identifier "A:B" with no data gives 02 'A' 20 'B' 03.
    payload.append((byte) 0x02);
    payload.append(command.getCommand1().getBytes());
    payload.append((byte) 0x20);
    payload.append(command.getCommand2().getBytes());
    if (command.hasCommand3()) {
      payload.append((byte) 0x20);
      command.getCommand3Into(payload);
    }
    payload.append((byte) 0x03);

    if (LOG.isLoggable(Level.FINE)) {
      // The timestamp is milliseconds modulo 10000, so 1234567 logs as 4567, enough to line up
      // nearby send and receive entries.
      LOG.log(Level.FINE, "Sending: " + payload + " [" + System.currentTimeMillis() % 10000 + "]");
    }
    synchronized (m_stateSync) {
      // Waits only once, for up to STATE_WAIT_DURATION; after a notify or the timeout the packet
      // is sent whatever the state, and an interrupt is re-flagged on the thread before sending.
      if (m_state == State.WAITING_FOR_RESPONSE) {
        try {
          m_stateSync.safeWait(STATE_WAIT_DURATION);
        } catch (InterruptedException ex) {
          Thread.currentThread().interrupt();
        }
      }
      m_state = State.WAITING_FOR_RESPONSE;
      // Sending while holding the lock means a reply handled on another thread cannot reset the
      // state before it has been set here.
      m_connection.sendPacket(payload);
    }
  }

  /**
   * Packet listener for handling activity on related packet connection.
   */
  private final class PacketListener extends PacketConnectionListener {

    /**
     * {@inheritDoc}
     *
     * @param data {@inheritDoc}
     */
    public void receivingPacket(ByteBuffer data) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.log(Level.FINE, "Received: " + data + " [" + System.currentTimeMillis() % 10000 + "]");
      }
      synchronized (m_stateSync) {
        IODProtocolListener odListener = m_odListener;
        if (odListener == null) {
          // Terminated while this packet was arriving; only the state is reset below.
        } else if (RESPONSE_OK.equals(data)) {
          odListener.receiveOK();
        } else if (RESPONSE_ERROR.equals(data)) {
          odListener.receiveError();
        } else {
          try {
            // Drops the first and last byte of the frame and passes the rest on; packets too short
            // for that end in the caught exception and are only logged.
            ByteBuffer buffer = new ByteBuffer().append(data, 1, data.getSize() - 2);
            odListener.receive(buffer);
          } catch (ArrayIndexOutOfBoundsException ex) {
            LOG.severe("Cannot parse packet. Length: " + data.getSize() + ", " + data.toString());
          }
        }
        // Any packet, including an unsolicited one or one arriving after terminate, releases a
        // waiting sender.
        m_state = State.IDLE;
        m_stateSync.safeNotify();
      }
    }

  }

}
