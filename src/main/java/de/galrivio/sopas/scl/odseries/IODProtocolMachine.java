package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IODProtocolListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;

import java.io.IOException;

/**
 * State machine representing the OD protocol. This will filter all meta responses
 * and will map commands to their corresponding semantics.
 */
public interface IODProtocolMachine {
  
  /**
   * Starts the OD subsystem. As soon this class gets initialized, it
   * will try to consume the supplied connection.
   *
   * @param connection Connection. Cannot be used for other purposes as long as an initialized client is using it.
   * @param odListener Listener for asynchronous events.
   */
  void initialize(IPacketConnection connection, IODProtocolListener odListener);

  /**
   * Stops the OD subsystem. The underlying connection will be released.
   * This method won't inform the remote device of this event.
   */
  void terminate();

  /**
   * Sends command that will request read/write of variable or invocation
   * of method on other side. May block if the previous request
   * wasn't handled yet.
   *
   * @param command Command to send to device.
   */
  void sendCommand(Command command) throws IOException;
  
}
