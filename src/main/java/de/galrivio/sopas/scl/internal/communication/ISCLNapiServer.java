package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;

import java.io.IOException;

/**
 * Translates the NAPI requests of a device into telegrams on a connection and the answers back.
 */
public interface ISCLNapiServer {

    void connect(ITelegramConnection slaveConnection, INapi4Client client) throws IOException;

    void disconnect();
}
