package de.galrivio.sopas.communication.sync.napi4;

/**
 * NAPI 4 Connection. Responsible for communication with server side.
 */
public interface INapi4Connection {

	/**
	 * Add error listener. After calling this method, the client will also be
	 * updated with any error that occurs on this connection.
	 *
	 * @param listener which handles errors on this connection
	 */
	void addErrorListener(IErrorListener listener);

	/**
	 * Add message listener. After calling this method, the client will also be
	 * updated with any message that occurs on this connection.
	 *
	 * @param listener which handles messages on this connection
	 */
	void addMessageListener(IMessageListener listener);

	/**
	 * Remove error listener
	 *
	 * @param listener which handles errors on this connection
	 */
	void removeErrorListener(IErrorListener listener);

	/**
	 * Remove message listener
	 *
	 * @param listener which handles messages on this connection
	 */
	void removeMessageListener(IMessageListener listener);

    /**
     * Sends a message.
     *
     * @param message Message that should be send.
     * @throws Napi4Exception If sending failed.
     */
    void send(Napi4Message message) throws Napi4Exception;
}
