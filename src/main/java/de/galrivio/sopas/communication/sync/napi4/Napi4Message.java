/*
 * A reusable message value that carries a direction, a message type, an optional item identifier
 * and a byte payload. The translators fill it with init, read it through the getters, and reset or
 * re-init it when the pooled instance is reused. Direction and type are shared constants, so
 * equality compares them by reference. equals and hashCode only work between init and the next
 * reset.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.EnumerationBase;
import de.galrivio.sopas.utils.recycling.IRecycleable;

/**
 * This is the message wrapper for the {@link Napi4Translator}.
 */
public final class Napi4Message implements IRecycleable {
	/**
	 * Each direction and type below is a single shared instance, so code such as send and equals
	 * can test them with == instead of by name.
	 */
	public static final Direction DIRECTION_INCOMING = new Direction("incoming"); //$NON-NLS-1$
	public static final Direction DIRECTION_OUTGOING = new Direction("outgoing"); //$NON-NLS-1$
	public static final MessageType READ_VAR_REQUEST = new MessageType("ReadVarRequest"); //$NON-NLS-1$
	public static final MessageType READ_VAR_RESPONSE = new MessageType("ReadVarResponse"); //$NON-NLS-1$
	public static final MessageType WRITE_VAR_REQUEST = new MessageType("WriteVarRequest"); //$NON-NLS-1$
	public static final MessageType WRITE_VAR_RESPONSE = new MessageType("WriteVarResponse"); //$NON-NLS-1$
	public static final MessageType METHOD_INVOCATION_REQUEST = new MessageType("MethodInvocationRequest"); //$NON-NLS-1$
	public static final MessageType METHOD_INVOCATION_RESPONSE = new MessageType("MethodInvocationResponse"); //$NON-NLS-1$
	public static final MessageType METHOD_RESULT_REQUEST = new MessageType("MethodResultRequest"); //$NON-NLS-1$
	public static final MessageType TERMINATE_METHOD_REQUEST = new MessageType("TerminateMethodRequest"); //$NON-NLS-1$
	public static final MessageType TERMINATE_METHOD_RESPONSE = new MessageType("TerminateMethodResponse"); //$NON-NLS-1$
	public static final MessageType SET_EVENT_STATE_REQUEST = new MessageType("SetEventStateRequest"); //$NON-NLS-1$
	public static final MessageType SET_EVENT_STATE_RESPONSE = new MessageType("SetEventStateResponse"); //$NON-NLS-1$
	public static final MessageType SET_EVENT_REQUEST = new MessageType("SetEventRequest"); //$NON-NLS-1$
	public static final MessageType POLL_ASYNC_REQUEST = new MessageType("PollAsyncRequest"); //$NON-NLS-1$
	public static final MessageType POLL_ASYNC_NOTHING_RESPONSE = new MessageType("PollAsyncNothingResponse"); //$NON-NLS-1$
	public static final MessageType ERROR_RESPONSE = new MessageType("ErrorResponse"); //$NON-NLS-1$
	public static final MessageType SESSION_OPEN_REQUEST = new MessageType("SessionOpen"); //$NON-NLS-1$
	public static final MessageType SESSION_CLOSE_REQUEST = new MessageType("SessionClose"); //$NON-NLS-1$

	public static final MessageType REMOTE_SCAN_REQUEST = new MessageType("RemoteScan"); //$NON-NLS-1$
	public static final MessageType REMOTE_SCAN_RESPONSE = new MessageType("RemoteScanResponse"); //$NON-NLS-1$
	public static final MessageType REMOTE_SCAN_ACK = new MessageType("RemoteScanAck"); //$NON-NLS-1$
	public static final MessageType REMOTE_FIND_ME_REQUEST = new MessageType("RemoteFindMe"); //$NON-NLS-1$
	public static final MessageType REMOTE_FIND_ME_RESPONSE = new MessageType("RemoteFindMeResponse"); //$NON-NLS-1$
	public static final MessageType REMOTE_FIND_ME_ACK = new MessageType("RemoteFindMeAck"); //$NON-NLS-1$
	public static final MessageType REMOTE_SET_NETWORK_ADDRESS_REQUEST = new MessageType("RemoteSetNetwork"); //$NON-NLS-1$
	public static final MessageType REMOTE_SET_NETWORK_ADDRESS_RESPONSE = new MessageType("RemoteSetNetworkResponse"); //$NON-NLS-1$
	public static final MessageType REMOTE_SET_NETWORK_ADDRESS_ACK = new MessageType("RemoteSetNetworkAck"); //$NON-NLS-1$
	public static final MessageType JOIN_NETWORK_REQUEST = new MessageType("JoinNetworkRequest"); //$NON-NLS-1$
	public static final MessageType JOIN_NETWORK_RESPONSE = new MessageType("JoinNetworkResponse"); //$NON-NLS-1$
	public static final MessageType DX_SCAN_REQUEST = new MessageType("DXScanRequest"); //$NON-NLS-1$
	public static final MessageType DX_SCAN_RESPONSE = new MessageType("DXScanResponse"); //$NON-NLS-1$

	
	/**
	 * Null means not initialized: reset clears it and init requires a non-null value, so
	 * isInizialized looks only at this field.
	 */
	private Direction m_direction;
	private MessageType m_type;
	private ItemIdentifier m_itemIdentifier;
	/**
	 * Owned by the message and never replaced; init and reset only clear or append its content, so
	 * it stays valid across recycling.
	 */
	private final ByteBuffer m_data = new ByteBuffer();
	
	public Napi4Message () {
		reset();
	}

	private boolean isInizialized () {
		return (m_direction != null);
	}
	
	public Direction getDirection () {
		return m_direction;
	}
	
	public MessageType getType () {
		return m_type;
	}
	
	public ItemIdentifier getItemIdentifier () {
		return m_itemIdentifier;
	}
	
	/**
	 * Clears the target first, so a pooled buffer that held earlier data ends up holding only this
	 * message's payload.
	 */
	public void getDataInto (ByteBuffer a_targetBuffer) {
		a_targetBuffer.reset();
		a_targetBuffer.append(m_data);
	}
	
	/**
	 * Clears every field, leaving equals and hashCode to throw IllegalStateException until the
	 * next init.
	 */
	public void reset () {
		m_direction = null;
		m_type = null;
		m_itemIdentifier = null;
		m_data.reset();
	}
	
	/**
	 * Direction and type must be non-null. The identifier may be null, and a null payload leaves
	 * the data empty. The payload's bytes are appended to this message's own buffer, not kept by
	 * reference.
	 */
	public void init (Direction a_direction, MessageType a_messageType, ItemIdentifier a_itemIdentifier, ByteBuffer a_data) {
		Assert.evalAssertion(a_direction != null, "direction may not be null"); //$NON-NLS-1$
		Assert.evalAssertion(a_messageType != null, "type may not be null"); //$NON-NLS-1$
		m_direction = a_direction;
		m_type = a_messageType;
		m_itemIdentifier = a_itemIdentifier;
		m_data.reset();
		if (a_data != null) {
			m_data.append(a_data);
		}
	}
	
	/**
	 * Copies all fields from the given message.
	 */
	public void init (Napi4Message a_other) {
		init(a_other.m_direction, a_other.m_type, a_other.m_itemIdentifier, a_other.m_data);
	}
	
	/**
	 * Two messages are equal when direction and type are the same instances, the identifiers are
	 * both null or equal, and the payloads are equal.
	 */
	public boolean equals (Object a_other) {
		if (!isInizialized()) {
			throw new IllegalStateException();
		}
		boolean result = false;
		// The hash codes are compared first as a cheap early reject. Calling hashCode on the other
		// message also throws if that message is uninitialized.
		if (a_other != null && a_other instanceof Napi4Message && hashCode() == a_other.hashCode()) {
			final Napi4Message other = (Napi4Message)a_other;
			result = getDirection() == other.getDirection() &&
					 getType() == other.getType() &&
					 compareIdentifiers(getItemIdentifier(), other.getItemIdentifier()) &&
					 m_data.equals(other.m_data);
		}
		return result;
	}
	
	private static boolean compareIdentifiers (ItemIdentifier a_one, ItemIdentifier a_other) {
		return (a_one == null && a_other == null) || 
		       (a_one != null && a_other != null && a_one.equals(a_other));
	}
	
	public int hashCode () {
		if (!isInizialized()) {
			throw new IllegalStateException();
		}
		// Incoming counts as 1 and anything else as 2, so an incoming message starts at 23 + type
		// hash. A missing identifier skips the 19 step, giving (23 + typeHash) * 17 + dataHash.
		int result = (DIRECTION_INCOMING == m_direction ? 1 : 2) * 23 + m_type.hashCode();
		if (m_itemIdentifier != null) {
			result = result * 19 + m_itemIdentifier.hashCode();
		}
		return result * 17 + m_data.hashCode();
	}
	
	/**
	 * Gives "[direction] type", with " [data]" added only when the payload is not empty. The item
	 * identifier is not shown.
	 */
	public String toString () {
		final StringBuffer result = new StringBuffer("["); //$NON-NLS-1$
		result.append(m_direction).append("] "); //$NON-NLS-1$
		result.append(m_type);
		if (m_data.getSize() > 0) {
			result.append(" [").append(m_data).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return result.toString();
	}
	
	/**
	 * RecycleableFactory maps this id back to a new Napi4Message when the pool needs one.
	 */
	public int getClazzID() {
		return CLAZZ_NAPI4_MESSAGE;
	}

	/**
	 * Only the constants above create instances, because the constructor is not public.
	 */
	public static final class Direction extends EnumerationBase {
		protected Direction (String a_name) {
			super(a_name);
		}
	}
	
	public static final class MessageType extends EnumerationBase {
		protected MessageType (String a_name) {
			super(a_name);
		}
	}
}
