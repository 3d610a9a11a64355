/*
 * Bridges NAPI requests and a SerialLink telegram connection. Request methods build a
 * SerialLinkTelegram and send it directly, while the inner TelegramListener turns each received
 * telegram back into a callback on the NAPI client. The client is wrapped, together with a
 * single-thread executor, in a Napi4ClientDispatcher. connect (through initialize) must run before
 * any request, and disconnect (through terminate) undoes it. Event states travel as the byte text
 * "00"/"01" on the NAPI side and as status 0/1 on the SerialLink side.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.SerialLinkCommand;
import de.galrivio.sopas.communication.cola.SerialLinkTelegram;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the NAPI server communicating via SerialLink telegrams.
 * <p>
 * The following methods of the NAPI server interface are not supported: <br/>
 * {@link #pollAsyncRequest()} <br/>
 * {@link #terminateMethodRequest(ItemIdentifier)}
 * 
 */
final class SerialLinkNapiServer implements ISerialLinkNapiServer {

	private static final Logger LOG = Logger.getLogger(SerialLinkNapiServer.class.getName());

	private static final int STATUS_RE_OFF = 0;
	private static final int STATUS_RE_ON = 1;
	private static final int STATUS_MR_OK = 0;
	private static final int STATUS_WR_OK = 0;
	private static final int STATUS_UIDX = 255;
	/**
	 * The "00" and "01" buffers are compared against outgoing event values and passed back as
	 * incoming event states, so both directions use the same representation.
	 */
	private static final ByteBuffer NAPI_EVENT_OFF = new ByteBuffer().append("00".getBytes());
	private static final ByteBuffer NAPI_EVENT_ON = new ByteBuffer().append("01".getBytes());

	private ITelegramConnection m_telegramConnection = null;
	private final TelegramListener m_telegramListener = new TelegramListener();
	private ExecutorService m_executor = null;
	private INapi4Client m_napiClient = null;

	public void initialize(INapi4Client napiClient, ITelegramConnection connection) {
		m_executor = Executors.newSingleThreadExecutor();
		m_telegramConnection = connection;
		// The executor must exist before the wrapper is built, because it is handed to the
		// dispatcher here.
		m_napiClient = new Napi4ClientDispatcher(napiClient, m_executor);
		// Registered last, so that m_napiClient is already set when the first telegram reaches the
		// listener.
		m_telegramConnection.addTelegramConnectionListener(m_telegramListener);
	}

	public void terminate() {
		if (m_executor != null) {
			m_executor.shutdown();
			try {
				// Waits at most one second; the listener is removed afterwards even if tasks are
				// still running. An interrupt is re-flagged on the thread rather than swallowed.
				m_executor.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (m_telegramConnection != null) {
			m_telegramConnection.removeTelegramConnectionListener(m_telegramListener);
		}
		// The listener was removed above, before the client reference is dropped.
		m_napiClient = null;
		m_telegramConnection = null;
	}

	@Override
	public void readVariableRequest(ItemIdentifier iidx) throws Napi4Exception {
		// Only the item index identifies what to read; the status argument is -1 and no data is
		// attached.
		sendTelegram(new SerialLinkTelegram(SerialLinkCommand.RD_RQ, iidx.getIndex(), -1, null));
	}

	@Override
	public void writeVariableRequest(ItemIdentifier iidx, ByteBuffer value) throws Napi4Exception {
		sendTelegram(new SerialLinkTelegram(SerialLinkCommand.WR_RQ, iidx.getIndex(), -1, value));
	}

	@Override
	public void methodInvocationRequest(ItemIdentifier iidx, ByteBuffer value) throws Napi4Exception {
		sendTelegram(new SerialLinkTelegram(SerialLinkCommand.MI_RQ, iidx.getIndex(), -1, value));
	}

	@Override
	public void setEventStateRequest(ItemIdentifier iidx, ByteBuffer value) throws Napi4Exception {
		int status;
		// Example: value "01" gives status 1, so an RE_RQ telegram with status 1 is sent. A value
		// matching neither buffer throws IllegalArgumentException and sends nothing.
		if (NAPI_EVENT_ON.equals(value)) {
			status = STATUS_RE_ON;
		} else if (NAPI_EVENT_OFF.equals(value)) {
			status = STATUS_RE_OFF;
		} else {
			throw new IllegalArgumentException();
		}
		sendTelegram(new SerialLinkTelegram(SerialLinkCommand.RE_RQ, iidx.getIndex(), status, null));
	}

	@Override
	public void pollAsyncRequest() throws Napi4Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	public void terminateMethodRequest(ItemIdentifier iidx) throws Napi4Exception {
		throw new UnsupportedOperationException();
	}

	/**
	 * Sends a SerialLink Telegram directly via the connection object.
	 * 
	 * @param telegram the telegram to send.
	 * @throws Napi4Exception
	 */
	private void sendTelegram(SerialLinkTelegram telegram) throws Napi4Exception {
		if (LOG.isLoggable(Level.FINER)) {
			LOG.log(Level.FINER, " Sending: " + telegram);
		}
		try {
			// An IOException from the connection is rethrown as ConnectException, so callers only
			// see Napi4Exception types.
			m_telegramConnection.sendTelegram(telegram);
		} catch (IOException e) {
			throw new ConnectException("Can't send telegram " + telegram, e);
		}
	}

	/**
	 * The listener receiving all the signals from the device.
	 * 
	 */
	private final class TelegramListener extends TelegramConnectionListener {

		@Override
		public void receivingTelegram(Telegram telegram) {
			// Only SerialLink telegrams are expected on this connection; any other kind raises
			// IllegalStateException in the listener.
			if (!telegram.isSerialLink())
				throw new IllegalStateException();
			SerialLinkTelegram sl = telegram.toSerialLink();

			if (SerialLinkCommand.RD_RP.equals(sl.getCommand())) {
				// Read replies are forwarded with their data, without any status check.
				m_napiClient.readVariableResponse(ItemIdentifier.createInstance(sl.getIndex()), sl.getData());

			} else if (SerialLinkCommand.WR_RP.equals(sl.getCommand())) {
				// Status 0 means the write succeeded. Any other status goes to errorResponse as
				// the error code, e.g. status 3 yields errorResponse(3).
				if (sl.getStatus() == STATUS_WR_OK) {
					m_napiClient.writeVariableResponse(ItemIdentifier.createInstance(sl.getIndex()));
				} else {
					m_napiClient.errorResponse(sl.getStatus());
				}
			} else if (SerialLinkCommand.MR_RQ.equals(sl.getCommand())) {
				if (sl.getStatus() == STATUS_MR_OK) {
					m_napiClient.methodResultRequest(ItemIdentifier.createInstance(sl.getIndex()), sl.getData());
				} else {
					m_napiClient.errorResponse(sl.getStatus());
				}
			} else if (SerialLinkCommand.RE_RP.equals(sl.getCommand())) {
				// Status 0/1 is mapped back to the "00"/"01" buffers; any other status is reported
				// as an error code.
				if (sl.getStatus() == STATUS_RE_OFF) {
					m_napiClient.setEventStateResponse(ItemIdentifier.createInstance(sl.getIndex()), NAPI_EVENT_OFF);
				} else if (sl.getStatus() == STATUS_RE_ON) {
					m_napiClient.setEventStateResponse(ItemIdentifier.createInstance(sl.getIndex()), NAPI_EVENT_ON);
				} else {
					m_napiClient.errorResponse(sl.getStatus());
				}
			} else if (SerialLinkCommand.U_IDX.equals(sl.getCommand())) {
				// An U_IDX telegram carries no status of its own, so the fixed code 255 is
				// reported.
				m_napiClient.errorResponse(STATUS_UIDX);
			} else {
				// the command must be one of the above
				throw new IllegalStateException();
			}
		}
	}

	@Override
	public void connect(IConnection connection, INapi4Client napiClient) {
		// Only a SerialLinkConnection can supply the telegram connection this class needs.
		if (connection instanceof SerialLinkConnection) {
			initialize(napiClient, ((SerialLinkConnection) connection).getTelegramConnection());
		} else {
			throw new IllegalArgumentException("You need to provide an SerialLinkConnection");
		}
	}

	@Override
	public void disconnect() {
		terminate();
	}
}
