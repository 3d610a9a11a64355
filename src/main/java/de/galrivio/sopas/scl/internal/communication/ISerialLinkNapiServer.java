package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.scl.IConnection;

/**
 * NAPI server that serves a device over a SerialLink connection.
 */
interface ISerialLinkNapiServer extends INapi4Server {

    void connect(IConnection connection, INapi4Client client);

    void disconnect();
}
