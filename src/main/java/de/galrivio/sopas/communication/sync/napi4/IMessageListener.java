package de.galrivio.sopas.communication.sync.napi4;

/**
 * Receives the messages of a NAPI connection.
 */
public interface IMessageListener {

	void receiveMessage(Napi4Message message);
}
