/*
 * Turns outgoing NAPI4 messages into calls on a CoLa2 server. setServer must be called before
 * send. send asserts that a server is set, rejects incoming messages and dispatches on the message
 * type. Any payload is copied into a byte buffer taken from a shared recycling pool and handed to
 * the matching server method.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

/**
 * This is translator for CoLa2 over NAPI4. This translator propagates the call to the COLA2
 * server.
 */
public final class Napi4Cola2Translator extends Napi4TranslatorBase implements INapi4Connection {

	/** Recycling bin for byte buffers. */
	private static final RecycleBin RECYCLE_BIN_BYTEBUFFER = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

	/**
	 * Set COLA2 server (protocol)
	 * 
	 * @param server the server to be set.
	 * 
	 */
	public void setServer(ICola2Services server) {
		// Stored in the inherited field; getServer casts it back to ICola2Services.
		m_server = server;
	}

	@Override
	public ICola2Services getServer() {
		return (ICola2Services)m_server;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void send(Napi4Message message) throws Napi4Exception {
		Assert.evalAssertion(m_server != null, "Server not set!");

		// The buffer goes back to the pool in the finally block on every path, including thrown
		// exceptions, so server methods may use it only during the call.
		final ByteBuffer buf = (ByteBuffer)RECYCLE_BIN_BYTEBUFFER.getObject();

		try {
			// Thrown inside the try, so the pooled buffer is still returned.
			if (message.getDirection() != Napi4Message.DIRECTION_OUTGOING) {
				throw new IllegalArgumentException("Can't send message: " + message);
			}
	
			// Read requests pass only the identifier and session opening passes nothing, so the
			// buffer stays unused for them.
			if (message.getType() == Napi4Message.READ_VAR_REQUEST) {
				getServer().readVariableRequest(message.getItemIdentifier());
			} else if (message.getType() == Napi4Message.WRITE_VAR_REQUEST) {
				// getDataInto fills the pooled buffer with the message payload before it is passed
				// on.
				message.getDataInto(buf);
				getServer().writeVariableRequest(message.getItemIdentifier(), buf);
			} else if (message.getType() == Napi4Message.METHOD_INVOCATION_REQUEST) {
				message.getDataInto(buf);
				getServer().methodInvocationRequest(message.getItemIdentifier(), buf);
			} else if (message.getType() == Napi4Message.SET_EVENT_STATE_REQUEST) {
				message.getDataInto(buf);
				getServer().setEventStateRequest(message.getItemIdentifier(), buf);
			} else if( message.getType() == Napi4Message.SESSION_OPEN_REQUEST) {
			    getServer().openSession();
			} else if (message.getType() == Napi4Message.REMOTE_SCAN_REQUEST) {
                message.getDataInto(buf);
                getServer().scanRemote(buf);
            } else if (message.getType() == Napi4Message.REMOTE_FIND_ME_REQUEST) {
                message.getDataInto(buf);
                getServer().findMeRemote(buf);
            } else if (message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST) {
                message.getDataInto(buf);
                getServer().setNetworkAddresRemote(buf);
            } else if (message.getType() == Napi4Message.JOIN_NETWORK_REQUEST) {
                message.getDataInto(buf);
                getServer().joinNetwork(buf);
            } else if (message.getType() == Napi4Message.DX_SCAN_REQUEST) {
                message.getDataInto(buf);
                getServer().scanDX(buf);
            } else {
                // Any message type not handled above ends in IllegalArgumentException.
                throw new IllegalArgumentException("Can't send message: " + message);
			}
		} finally {
			RECYCLE_BIN_BYTEBUFFER.putObject(buf);
		}
	}

}
