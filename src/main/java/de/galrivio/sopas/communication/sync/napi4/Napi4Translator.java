/*
 * Sends outgoing Napi4Message requests by calling the matching method on an INapi4Server. The
 * server must be set first. Each send borrows a ByteBuffer from a shared pool, copies the payload
 * into it, makes the server call, and always returns the buffer. Incoming replies come back
 * through the client in the base class.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

/**
 * This is a simple wrapper for an {@link INapi4Server Napi4Server}.
 */
public final class Napi4Translator extends Napi4TranslatorBase implements INapi4Connection {
	private static final RecycleBin RECYCLE_BIN_BYTEBUFFER = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
	
	/**
	 * Registers the given {@link INapi4Server Napi4Server} implementation for the communication.
	 */
	public void setServer (INapi4Server a_server) {
		m_server = a_server;
	}
	
	/**
	 * Casts m_server, so it only works if the stored server is an INapi4Server.
	 */
	public INapi4Server getServer () {
		return (INapi4Server)m_server;
	}
	
	public void send (Napi4Message a_message) throws Napi4Exception {
		// Checked before any buffer is borrowed, so a missing server never takes a buffer out of
		// the pool.
		Assert.evalAssertion(m_server != null, "Server not set!"); //$NON-NLS-1$
		final ByteBuffer data = (ByteBuffer)RECYCLE_BIN_BYTEBUFFER.getObject();
		try {
			// Only outgoing messages of the six request types handled below go through. Anything
			// else throws IllegalArgumentException, and the finally block still returns the
			// buffer.
			if (a_message.getDirection() != Napi4Message.DIRECTION_OUTGOING) {
				throw new IllegalArgumentException("Can't send message: " + a_message); //$NON-NLS-1$
			} else if (a_message.getType() == Napi4Message.READ_VAR_REQUEST) {
				m_server.readVariableRequest(a_message.getItemIdentifier());
			} else if (a_message.getType() == Napi4Message.WRITE_VAR_REQUEST) {
				a_message.getDataInto(data);
				m_server.writeVariableRequest(a_message.getItemIdentifier(), data);
			} else if (a_message.getType() == Napi4Message.METHOD_INVOCATION_REQUEST) {
				a_message.getDataInto(data);
				m_server.methodInvocationRequest(a_message.getItemIdentifier(), data);
			} else if (a_message.getType() == Napi4Message.TERMINATE_METHOD_REQUEST) {
				// Terminate and poll requests go through getServer(), which casts m_server to
				// INapi4Server.
				getServer().terminateMethodRequest(a_message.getItemIdentifier());
			} else if (a_message.getType() == Napi4Message.SET_EVENT_STATE_REQUEST) {
				a_message.getDataInto(data);
				m_server.setEventStateRequest(a_message.getItemIdentifier(), data);
			} else if (a_message.getType() == Napi4Message.POLL_ASYNC_REQUEST) {
				getServer().pollAsyncRequest();
			} else {
				throw new IllegalArgumentException("Can't send message: " + a_message); //$NON-NLS-1$
			}
		} finally {
			RECYCLE_BIN_BYTEBUFFER.putObject(data);
		}
	}
}
