package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Result of a successful request/response exchange, holding the message types,
 * the item identifier and the response data. It is simply a data container.
 */
public class RegularResult extends TransactionResult {

	private final Napi4Message.MessageType m_requestType;
	private final Napi4Message.MessageType m_responseType;
	/**
	 * The result owns this buffer, so callers may recycle the buffer they passed in.
	 */
	private final ByteBuffer m_data = new ByteBuffer();

	/**
	 * Creates a new RegularResult.
	 * 
	 * @param requestType	A non-null request MessageType.
	 * @param responseType	A non-null response MessageType.
	 * @param itemIdentifier The non-null ItemIdentifier.
	 * @param data			The response data or null if the response was empty.
	 */
	public RegularResult(final Napi4Message.MessageType requestType, final Napi4Message.MessageType responseType, final ItemIdentifier itemIdentifier, final ByteBuffer data) {
		// Type 1 marks a regular result; the transactions treat type 2 as an ErrorResult.
		super(TYPE_REGULAR, itemIdentifier);
		m_requestType = requestType;
		m_responseType = responseType;
		// A null argument leaves the data empty.
		if (data != null)
			m_data.append(data);
	}

	/**
	 * Returns the request MessageType, i.e. the initial request type.
	 * 
	 * @return the request MessageType.
	 */
	public final Napi4Message.MessageType getRequestType() {
		return m_requestType;
	}
	
	/**
	 * Returns the response MessageType.
	 *
	 * @return the response MessageType. 
	 */
	public final Napi4Message.MessageType getResponseType() {
		return m_responseType;
	}

	/**
	 * Replaces the content of the given buffer with the data of the response.
	 */
	public final void getDataInto(final ByteBuffer data) {
		// Reset first so the target ends up holding exactly the response data, not data appended
		// to old content.
		data.reset();
		data.append(m_data);
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append(getRequestType()).append("/").append(getResponseType()).append(": ");
		sb.append(getItemIdentifier()).append(" [").append(m_data).append("]");
		return sb.toString();
	}
}
