/*
 * Turns Napi4 read, write and method requests into OD protocol commands. Standard variables and
 * methods are answered from a lookup table; every other request is stored as the pending command
 * and sent through the protocol machine. The inner listener's callbacks take and clear that
 * pending command and choose the client response from its type, so only one request is tracked at
 * a time and a new request replaces the previous one. initialize has to run before any request,
 * since it supplies the client, the response worker and the link.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.odseries.IODProtocolListener;
import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.scl.odseries.Command;
import de.galrivio.sopas.scl.odseries.ILookupTable;
import de.galrivio.sopas.scl.odseries.IODNapiServer;
import de.galrivio.sopas.scl.odseries.IODProtocolMachine;
import de.galrivio.sopas.scl.odseries.LookupTable;
import de.galrivio.sopas.scl.odseries.ODProtocolMachine;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ODSeriesNapi4Server implements IODNapiServer {
	public static final int ERR_BUFFER_OVERFLOW = 7;

	/**
	 * Error code sent to the client by receiveError for every error reply except a failed version
	 * read.
	 */
	public static final int ERR_DEFAULT = 6;

	private static final String VERSION = "VERSION";

	private static final byte ZERO_BINARY = 0x00;

	private static final byte ZERO_CHAR = 0x30;

	private static final Logger LOG = Logger
			.getLogger(ODSeriesNapi4Server.class.getName());

	private static final ByteBuffer VERSION_UNDEFINED = new ByteBuffer()
			.append("-1.0".getBytes());

	private INapi4Client m_client;

	/**
	 * The single command waiting for an answer; each device request overwrites it, and each
	 * listener callback takes and clears it while holding this server's lock, so a reply is
	 * matched to the most recent request only.
	 */
	private volatile Command m_lastSentCommand;

	private final IODProtocolMachine m_protocolMachine;

	private final ODProtocolListener m_protocolListener;

	private final ILookupTable m_lookupTable;

	private ResponseWorker m_responseWorker;

	/**
	 * Constructs a new instance of this class with a default protocol
	 * machine.
	 */
	public ODSeriesNapi4Server() {
		this(new ODProtocolMachine());
	}

	/**
	 * True for a command whose item name begins with "VERSION"; a null command or identifier gives
	 * false, which lets receiveError run with no pending command.
	 */
	private static boolean isReadVersionCommand(Command command) {
		return (command != null) && (command.getIdentifier() != null)
				&& command.getIdentifier().getName().startsWith(VERSION);
	}

	/**
	 * Constructs a new instance of this class with the specified protcol
	 * machine.
	 * 
	 * @param protocolMachine
	 *            the protocol machine
	 */
	public ODSeriesNapi4Server(IODProtocolMachine protocolMachine) {
		m_protocolMachine = protocolMachine; // the protocol machine: building
												// CoLa-O commands
		m_protocolListener = new ODProtocolListener(); // internal listener for
														// the machine's
														// response
		m_lookupTable = new LookupTable(); // lookup table for the standard
											// variables and methods
	}

	// Interface INapi4 Server implementation

	public void initialize(INapi4Client client, IPacketConnection connection,
			ResponseWorker responseWorker) {
		// Stores the client and worker used by the callbacks and starts the protocol machine with
		// the inner listener; any pending command from before is dropped.
		m_responseWorker = responseWorker;
		m_client = client;

		m_protocolMachine.initialize(connection, m_protocolListener);
		m_lastSentCommand = null;
	}

	/**
	 * Stops the protocol machine and drops client and worker, so initialize must run again before
	 * further requests.
	 */
	public void terminate() {
		m_protocolMachine.terminate();
		m_client = null;
		m_responseWorker = null;
	}

	public void readVariableRequest(ItemIdentifier iid) throws Napi4Exception {
		LOG.log(Level.FINE, "readVariableRequest (" + iid + ')');

		if (m_lookupTable.isStandardVariable(iid)) // Read of one of the
													// standard variables?
		{
			// Standard variables are answered at once from the lookup table on the caller's
			// thread, without any traffic to the device.
			m_client.readVariableResponse(iid,
					m_lookupTable.getStandardVariable(iid));
		} else {
			try {
				Command command;
				// Recorded before sending so that a reply handled on another thread finds it; the
				// lock orders this store with the listener's take-and-clear.
				synchronized (this) {
					command = m_lastSentCommand = new Command(
							Command.Type.READ_VARIABLE_REQUEST, iid);
				}

				m_protocolMachine.sendCommand(command);
			} catch (IOException ex) {
				// A link failure reaches the caller as ConnectException carrying the same message.
				throw new ConnectException(ex.getMessage());
			}
		}
	}

	public void writeVariableRequest(ItemIdentifier iid, ByteBuffer data)
			throws Napi4Exception {
		LOG.log(Level.FINE, "writeVariableRequest (" + iid + ", " + data + ')');

		if (m_lookupTable.isStandardVariable(iid)) // Write of one of the
													// standard variables?
		{
			// Writing has no effect, the request is ignored
		} else {
			try {
				Command command;
				synchronized (this) {
					command = m_lastSentCommand = new Command(
							Command.Type.WRITE_VARIABLE_REQUEST, iid, data);
				}

				m_protocolMachine.sendCommand(command);
			} catch (IOException ex) {
				throw new ConnectException(ex.getMessage());
			}
		}
	}

	public void methodInvocationRequest(final ItemIdentifier methodIdentifier,
			final ByteBuffer data) throws Napi4Exception {
		LOG.log(Level.FINE, "methodInvocationRequest (" + methodIdentifier
				+ ", " + data + ')');
		if (m_lookupTable.isStandardMethod(methodIdentifier)) {
			final ByteBuffer l_result = m_lookupTable.getStandardMethod(
					methodIdentifier).invoke(data);

			// The standard method runs on the caller's thread, but its result reaches the client
			// on the response worker, after this call has returned.
			m_responseWorker.enqueue(new Runnable() {
				public void run() {
					m_client.methodResultRequest(methodIdentifier, l_result);
				}
			});
		} else if (data != null && data.getSize() > 0) {
			throw new IllegalArgumentException(
					"Methods with arguments are not supported");
		} else {
			try {
				Command command;
				synchronized (this) {
					command = m_lastSentCommand = new Command(
							Command.Type.INVOKE_METHOD_REQUEST,
							methodIdentifier, data);
				}

				m_protocolMachine.sendCommand(command);
			} catch (IOException ex) {
				throw new ConnectException(ex.getMessage());
			}
		}
	}

	public void pollAsyncRequest() throws Napi4Exception {
		throw new UnsupportedOperationException();
	}

	public void setEventStateRequest(ItemIdentifier eventIdentifier,
			ByteBuffer status) throws Napi4Exception {
		throw new UnsupportedOperationException();
	}

	public void terminateMethodRequest(ItemIdentifier methodInvocationIdentifier)
			throws Napi4Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Each callback takes and clears the pending command and then answers the client according to
	 * that command's type; with no pending command, receive and receiveOK report nothing.
	 */
	private final class ODProtocolListener implements IODProtocolListener {
		public void receive(ByteBuffer data) {
			Command lastCommand;

			synchronized (ODSeriesNapi4Server.this) {
				lastCommand = m_lastSentCommand;
				m_lastSentCommand = null;
			}

			if (lastCommand != null) {
				// Handle received read/invoke responses
				ItemIdentifier iid = lastCommand.getIdentifier();

				if (lastCommand.getType() == Command.Type.READ_VARIABLE_REQUEST) {
					LOG.log(Level.FINE, "readVariableResponse (" + iid + ", "
							+ data + ')');

					// For example, version bytes 0x31 0x00 0x32 are passed on as 0x31 0x30 0x32.
					if (isReadVersionCommand(lastCommand)) {
						// Replace ZERO_BINARY (0x00) with ZERO_CHAR (0x30),
						// which is equal to ASCII character '0' for version
						// numbers
						ByteBuffer newByteBuffer = new ByteBuffer();
						for (int i = 0; i < data.getSize(); ++i) {
							byte singleByte = data.getByteAt(i);
							if (singleByte == ZERO_BINARY) {
								singleByte = ZERO_CHAR;
							}
							newByteBuffer.append(singleByte);
						}

						m_client.readVariableResponse(iid, newByteBuffer);
					} else {
						m_client.readVariableResponse(iid, data);
					}
				} else if (lastCommand.getType() == Command.Type.INVOKE_METHOD_REQUEST) {
					LOG.log(Level.FINE, "methodResultRequest (" + iid + ", "
							+ data + ')');
					m_client.methodResultRequest(iid, data);
				}
			}
		}

		/**
		 * A bare OK confirms a write or ends a method call with an empty result; an OK while a
		 * read is pending produces no response.
		 */
		public void receiveOK() {
			Command lastCommand;
			synchronized (ODSeriesNapi4Server.this) {
				lastCommand = m_lastSentCommand;
				m_lastSentCommand = null;
			}

			if (lastCommand != null) {
				ItemIdentifier iid = lastCommand.getIdentifier();

				if (lastCommand.getType() == Command.Type.WRITE_VARIABLE_REQUEST) {
					LOG.log(Level.FINE, "writeVariableResponse (" + iid + ')');
					m_client.writeVariableResponse(iid);
				} else if (lastCommand.getType() == Command.Type.INVOKE_METHOD_REQUEST) {
					// There was no method result delivered by the sensor. We
					// have to return something.
					LOG.log(Level.FINE, "methodResultRequest (" + iid + ')');
					m_client.methodResultRequest(iid, new ByteBuffer());
				}

			}
		}

		/**
		 * Reports ERR_DEFAULT even when no command was pending; only a failed version read is
		 * answered with "-1.0", so that read still completes with a value.
		 */
		public void receiveError() {
			Command lastCommand;
			synchronized (ODSeriesNapi4Server.this) {
				lastCommand = m_lastSentCommand;
				m_lastSentCommand = null;
			}

			LOG.log(Level.FINE, "errorResponse (" + ERR_DEFAULT + ')');

			if (isReadVersionCommand(lastCommand)) {
				// We have to return something, so return "-1.0"
				m_client.readVariableResponse(lastCommand.getIdentifier(),
						VERSION_UNDEFINED);
			} else {
				m_client.errorResponse(ERR_DEFAULT);
			}
		}
	}
}
