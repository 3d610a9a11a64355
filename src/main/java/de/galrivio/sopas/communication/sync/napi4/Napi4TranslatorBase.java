/*
 * Turns server callbacks into incoming Napi4Message events for registered listeners, and holds the
 * server reference that subclasses use in send. The inner client takes each callback, fills a
 * pooled message with the matching type, identifier and payload, and delivers it to the message
 * listeners on the calling thread. Once the listeners return, the message goes back to the pool.
 * Communication errors are instead delivered to the error listeners on a new thread.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

/**
 * This is a base implementation of the {@link INapi4Connection Napi4Connection} interface.
 */
public abstract class Napi4TranslatorBase implements INapi4Connection {
	private static final RecycleBin RECYCLE_BIN_NAPI4MESSAGE = RecycleBin.getInstance(IRecycleable.CLAZZ_NAPI4_MESSAGE);
	private final MessageListenerSupport m_messageListenerSupport = new MessageListenerSupport();
	private final ErrorListenerSupport m_communicationErrorListenerSupport = new ErrorListenerSupport();
	protected IColaServices m_server;
	/**
	 * A single client per translator. It is created at construction, and getClient hands it to
	 * whatever delivers the server's responses.
	 */
	private final INapi4Client m_client = new Napi4ClientImpl();

	/**
	 * Registers the given {@link IColaServices} implementation for the communication.
	 */
	public void setServer (IColaServices a_server) {
		m_server = a_server;
	}

	public IColaServices getServer() {
		return m_server;
	}

	public INapi4Client getClient() {
		return m_client;
	}

	public void addMessageListener (IMessageListener a_listener) {
		m_messageListenerSupport.addListener(a_listener);
	}

	public void removeMessageListener (IMessageListener a_listener) {
		m_messageListenerSupport.removeListener(a_listener);
	}

	public void addErrorListener (IErrorListener a_listener) {
		m_communicationErrorListenerSupport.addListener(a_listener);
	}

	public void removeErrorListener (IErrorListener a_listener) {
		m_communicationErrorListenerSupport.removeListener(a_listener);
	}

	public abstract void send (Napi4Message a_message) throws Napi4Exception;
	
	/**
	 * Calls each listener in turn, in the order of the array that getListenerArray returns. An
	 * exception from one listener stops the delivery to the listeners after it.
	 */
	private final class MessageListenerSupport extends ListenerSupport<IMessageListener> {
		void receiveMessage (Napi4Message a_incoming) {
			Object[] listeners = getListenerArray();
			for (int i = 0; i < listeners.length; i++) {
				((IMessageListener)listeners[i]).receiveMessage(a_incoming);
			}
		}
	}
	
	private final class ErrorListenerSupport extends ListenerSupport<IErrorListener> {
		void reportError (String message, Throwable cause) {
			Object[] listeners = getListenerArray();
			for (int i = 0; i < listeners.length; i++) {
				((IErrorListener)listeners[i]).reportError(message, cause);
			}
		}
	}
	
	final class Napi4ClientImpl implements INapi4Client {
		private final Object m_sync = new Object();
		public void errorResponse (int a_errorCode) {
			// The error code has no field of its own in a message, so it is wrapped as the
			// message's item identifier.
			receiveMessage(Napi4Message.ERROR_RESPONSE, ItemIdentifier.createInstance(a_errorCode), null);
		}
		
		public void methodInvocationResponse (ItemIdentifier a_object) {
			receiveMessage(Napi4Message.METHOD_INVOCATION_RESPONSE, a_object, null);
		}
		
		public void methodResultRequest (ItemIdentifier a_object, ByteBuffer a_variableContent) {
			receiveMessage(Napi4Message.METHOD_RESULT_REQUEST, a_object, a_variableContent);
		}
		
		public void pollAsyncNegativeResponse () {
			// "Nothing to deliver" carries neither an identifier nor a payload.
			receiveMessage(Napi4Message.POLL_ASYNC_NOTHING_RESPONSE, null, null);
		}
		
		public void readVariableResponse (ItemIdentifier a_object, ByteBuffer a_variableContent) {
			receiveMessage(Napi4Message.READ_VAR_RESPONSE, a_object, a_variableContent);
		}
		
		public void remoteFindMeAck () {
			receiveMessage(Napi4Message.REMOTE_FIND_ME_ACK, null, null);
		}
		
		public void remoteFindMeResponse (ByteBuffer a_answerData) {
			receiveMessage(Napi4Message.REMOTE_FIND_ME_RESPONSE, null, a_answerData);
		}
		
		public void remoteScanAck () {
			receiveMessage(Napi4Message.REMOTE_SCAN_ACK, null, null);
		}
		
		public void remoteScanResponse (ByteBuffer a_answerData) {
			receiveMessage(Napi4Message.REMOTE_SCAN_RESPONSE, null, a_answerData);
		}
		
		public void remoteSetNetworkAddressAck () {
			receiveMessage(Napi4Message.REMOTE_SET_NETWORK_ADDRESS_ACK, null, null);
		}
		
		public void remoteSetNetworkAddressResponse (ByteBuffer a_answerData) {
			receiveMessage(Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE, null, a_answerData);
		}
		
		public void setEventRequest (ItemIdentifier a_object, ByteBuffer a_variableContent) {
			receiveMessage(Napi4Message.SET_EVENT_REQUEST, a_object, a_variableContent);
		}
		
		public void setEventStateResponse (ItemIdentifier a_object, ByteBuffer a_variableContent) {
			receiveMessage(Napi4Message.SET_EVENT_STATE_RESPONSE, a_object, a_variableContent);
		}
		
		public void terminateMethodResponse (ItemIdentifier a_object) {
			receiveMessage(Napi4Message.TERMINATE_METHOD_RESPONSE, a_object, null);
		}
		
		public void writeVariableResponse (ItemIdentifier a_object) {
			receiveMessage(Napi4Message.WRITE_VAR_RESPONSE, a_object, null);
		}
		
		/**
		 * The message is returned to the pool in finally, even if a listener throws, so the
		 * instance may be handed out again later. A listener that needs the message after it
		 * returns must copy it, for example with init(Napi4Message).
		 */
		private void receiveMessage (Napi4Message.MessageType a_messageType, ItemIdentifier a_identifier, ByteBuffer a_content) {
			final Napi4Message msg = (Napi4Message)RECYCLE_BIN_NAPI4MESSAGE.getObject();
			try {
				msg.init(Napi4Message.DIRECTION_INCOMING, a_messageType, a_identifier, a_content);
				m_messageListenerSupport.receiveMessage(msg);
			} finally {
				RECYCLE_BIN_NAPI4MESSAGE.putObject(msg);
			}
		}
		
		/**
		 * The caller returns at once because reporting runs on a new thread. The lock on m_sync
		 * lets only one report reach the error listeners at a time, but the order of concurrent
		 * reports is not fixed.
		 */
		public void reportCommunicationError (final String a_message, final Throwable a_cause) {
			new Thread () {
				public void run() {
					synchronized (m_sync) {
						m_communicationErrorListenerSupport.reportError(a_message, a_cause);
					}
				}
			}.start();
		}

		public void joinNetworkResponse(ByteBuffer a_devices) {
			receiveMessage(Napi4Message.JOIN_NETWORK_RESPONSE, null, a_devices);
		}

		public void deviceInfoResponse (final ByteBuffer a_info) {
			// Device info replies are delivered as DX_SCAN_RESPONSE messages.
			receiveMessage(Napi4Message.DX_SCAN_RESPONSE, null, a_info);
		}
	}
}
