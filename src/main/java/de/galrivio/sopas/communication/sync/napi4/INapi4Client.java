package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * NAPI 4 Client side.
 */
public interface INapi4Client {

	/**
	 * Response to a device info request.
	 */
	void deviceInfoResponse(ByteBuffer devInfo);

	/**
	 * ErrorResponse message replies if a protocol error or an internal server error was detected
	 * during the I/O processing.
	 *
	 * @param ItemErrorCode error code reported by the server.
	 */
	void errorResponse(int ItemErrorCode);

	/**
	 * Response to a join network request.
	 */
	void joinNetworkResponse(ByteBuffer reponse);

	/**
	 * Response to a method invocation request.
	 *
	 * @param identifier identifying the invoked method.
	 */
	void methodInvocationResponse(ItemIdentifier identifier);

	/**
	 * Delivers the result of a method.
	 */
	void methodResultRequest(ItemIdentifier identifier, ByteBuffer result);

	/**
	 * Response message at a servers polling request message, if malfunction occurs during the
	 * unsolicited data records reading from the data source.
	 */
	void pollAsyncNegativeResponse();

	/**
	 * Response to a read request.
	 *
	 * @param itemIdentifier identifier that was associated to the request
	 * @param data read data
	 */
	void readVariableResponse(ItemIdentifier itemIdentifier, ByteBuffer data);

	/**
	 * Acknowledging the RemoteFindMeRequest to the client.
	 */
	void remoteFindMeAck();

	/**
	 * Response to a remote find-me request.
	 */
	void remoteFindMeResponse(ByteBuffer response);

	/**
	 * Acknowledging the RemoteScanRequest to the client.
	 */
	void remoteScanAck();

	/**
	 * Response to a remote scan request.
	 */
	void remoteScanResponse(ByteBuffer response);

	/**
	 * Acknowledging the SetNetworkAddressRequest to the client.
	 */
	void remoteSetNetworkAddressAck();

	/**
	 * Response to a remote set network address request.
	 */
	void remoteSetNetworkAddressResponse(ByteBuffer response);

	/**
	 * Called when protocol error occurred.
	 *
	 * @param message description of the error
	 * @param throwable exception that caused the error
	 */
	void reportCommunicationError(String message, Throwable throwable);

	/**
	 * EventNotification message report a changed identifier variable state to the client side.
	 *
	 * @param identifier identifying the <em>changed</em> variable.
	 * @param value contains the new state value of the identifier variable.
	 */
	void setEventRequest(ItemIdentifier identifier, ByteBuffer value);

	/**
	 * Response to setEventState
	 */
	void setEventStateResponse(ItemIdentifier itemIdentifier, ByteBuffer stateResponse);

	/**
	 * Response to a terminate method request.
	 */
	void terminateMethodResponse(ItemIdentifier identifier);

	/**
	 * Response to a write request to the given identifier.
	 *
	 * @param itemIdentifier of the request, which was executed
	 *
	 * @see #readVariableResponse(ItemIdentifier, ByteBuffer)
	 */
	void writeVariableResponse(ItemIdentifier itemIdentifier);
}
