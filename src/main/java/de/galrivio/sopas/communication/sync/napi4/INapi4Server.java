package de.galrivio.sopas.communication.sync.napi4;

/**
 * NAPI 4 Server interface.
 */
public interface INapi4Server extends IColaServices {

	/**
	 * PollAsyncRequest is part of the polling sequence.
	 */
    void pollAsyncRequest() throws Napi4Exception;

	/**
	 * Terminates a method.
	 *
	 * @param identifier of the method
	 */
	void terminateMethodRequest(ItemIdentifier identifier) throws Napi4Exception;
}
