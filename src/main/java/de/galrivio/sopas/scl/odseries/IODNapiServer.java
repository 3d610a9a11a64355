package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;

/**
 * Representation of a NAPI4 server in the OD protocol stack.
 */
public interface IODNapiServer extends INapi4Server {

  /**
   * Starts the OD subsystem. As soon this class gets initialized, it
   * will try to consume the supplied connection.
   *
   * @param client Client to use for callbacks from server.
   * @param connection Connection. Cannot be used for other purposes as long as an initialized client is using it.
   * @param responseWorker Worker for handling asynchronous responses.
   */
  void initialize(INapi4Client client, IPacketConnection connection, ResponseWorker responseWorker);

  /**
   * Stops the OD subsystem. The underlying connection will be released.
   * This method won't inform the remote device of this event.
   */
  void terminate();
  
}
