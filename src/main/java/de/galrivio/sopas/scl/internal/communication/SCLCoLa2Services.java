/*
 * Runs a CoLa2 session over a telegram connection for a NAPI4 client. Each request method first
 * waits for an open session, then builds a telegram stamped with the session ID, the remote route
 * and a random telegram ID, sends it, and pushes the heartbeat timer back. Replies arrive
 * asynchronously through the inner listener, which sends each answer command to the matching
 * client callback and updates the session state. Opening and closing are handshakes coordinated by
 * latches: OX is answered by OA, which sets the session ID, releases waiting requests and starts
 * the heartbeat; CX is answered by CA, which clears the ID. connect must run before any request,
 * because it sets the connection and the client and registers the listener.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.CoLa2Telegram;
import de.galrivio.sopas.communication.cola.Cola2DataTelegram;
import de.galrivio.sopas.communication.cola.Cola2DeviceInfoScanTelegram;
import de.galrivio.sopas.communication.cola.Cola2ErrorTelegram;
import de.galrivio.sopas.communication.cola.Cola2JoinNetworkTelegram;
import de.galrivio.sopas.communication.cola.Cola2RemoteFindMeTelegram;
import de.galrivio.sopas.communication.cola.Cola2RemoteScanTelegram;
import de.galrivio.sopas.communication.cola.Cola2RemoteSetNetworkAddressTelegram;
import de.galrivio.sopas.communication.cola.Cola2SessionTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.ICola2Services;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.SessionException;
import de.galrivio.sopas.device.api.DACola2SessionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.SessionObserver;
import de.galrivio.sopas.usb.USBException;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SCLCoLa2Services implements ISCLNapiServer, ICola2Services
{

	private static final Logger LOG = Logger.getLogger(SCLCoLa2Services.class.getName());

	private String m_clientID = "SCL"; // Default Client ID.

	/**
	 * Set only after openSession inside connect returns without throwing; disconnect uses it to
	 * choose between a full session close and merely releasing the executor and the listener.
	 */
	private boolean m_connected;

	/**
	 * Session timeout in seconds, at least 1. It goes into the OX payload as a single byte and is
	 * the wait limit for most latch waits in this class.
	 */
	private int m_timeoutInSeconds = 1;

	/**
	 * Created by startHeartbeat and shut down by closeSession, terminateSession, disconnect or a
	 * failing heartbeat run.
	 */
	private ScheduledExecutorService m_executor;

	/**
	 * Kept so that rescheduleHeartbeat can schedule the same task again after cancelling the
	 * pending run.
	 */
	private Runnable m_heartbeatCommand;

	/**
	 * Handle of the pending periodic heartbeat; rescheduleHeartbeat cancels it and replaces it
	 * with a new one.
	 */
	private ScheduledFuture<?> m_scheduledHeartbeat;

	private final TelegramListenerImpl m_telegramListenerImpl = new TelegramListenerImpl();
	/**
	 * Target of all reply callbacks; the listener drops every telegram while this is still null
	 * before connect.
	 */
	private INapi4Client m_napi4Client = null;
	
	/**
	 * Zero means no session. It is set from the OA reply and reset to 0 by CA. Every outgoing
	 * telegram carries it, and most replies are checked against it.
	 */
	private long m_sessionID = 0;
	/**
	 * Released by the OA handler. closeSession and terminateSession replace it with a fresh latch,
	 * so later requests block until the next OA.
	 */
	private CountDownLatch m_sessionOpenedLatch = new CountDownLatch(1);
	/**
	 * Released by the CA handler. openSession replaces it before sending OX, so a later open can
	 * wait for this session's close.
	 */
	private CountDownLatch m_sessionClosingLatch = new CountDownLatch(1);
	/**
	 * Released once startHeartbeat has scheduled the task, so waiters can rely on the executor and
	 * the future being set.
	 */
	private CountDownLatch m_heartbeatLatch = new CountDownLatch(1);
	
	/**
	 * Heartbeat period in milliseconds, half the session timeout.
	 */
	private int m_heartbeatIntervall;

	private final ColaAddressingMode m_addressingMode;

	private ITelegramConnection m_slaveConnection;

	private SessionObserver m_sessionObserver;
	
	/**
	 * Route sent with every telegram as index 0 and size equal to the list size, so it must not be
	 * null once requests are made.
	 */
	private List<Long> m_remoteRoute;
	
	public SCLCoLa2Services(final ColaAddressingMode addressingMode, final String clientID,
			final int timeoutInSeconds, final SessionObserver observer, final List<Long> cipRoute)
	{
		// A null or blank client ID keeps the default; a timeout of zero or less keeps 1 second.
		if ((clientID != null) && (clientID.trim().isEmpty() == false))
			m_clientID = clientID;
		if (timeoutInSeconds > 0)
			m_timeoutInSeconds = timeoutInSeconds;
		
		// Example: a timeout of 3 s gives 3000 / 2 = 1500 ms; the default 1 s gives 500 ms, so a
		// heartbeat goes out twice per timeout period.
		m_heartbeatIntervall = (m_timeoutInSeconds * 1000)/2;
		m_addressingMode = addressingMode;
		m_slaveConnection = null;
		m_sessionObserver = observer;
		m_remoteRoute = cipRoute;
	}

	@Override
	public void connect(final ITelegramConnection slaveConnection, final INapi4Client cola2Client)
			throws IOException
	{
		// Detaches the listener from a previous connection so its replies no longer reach this
		// instance.
		if (m_slaveConnection != null)
			m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
		m_slaveConnection = slaveConnection;
		// The listener must be attached before OX is sent; otherwise the OA reply that sets the
		// session ID could be lost.
		m_slaveConnection.addTelegramConnectionListener(m_telegramListenerImpl);
		m_napi4Client = cola2Client;

		try
		{
			// openSession only sends OX and does not wait for OA, so connect may return before the
			// session ID is known; the first request then waits in checkForAvailableSession.
			openSession(); // Session is opened
			m_connected = true;
		}
		catch (final Napi4Exception ex)
		{
			LOG.severe("Error opening a session: " + ex.getMessage());
			// The Napi4Exception is turned into an IOException that carries only its message.
			throw new IOException(ex.getMessage());
		}
	}

	@Override
	public void disconnect(final boolean wait)
	{
		// A connect whose openSession threw leaves the listener attached while m_connected is
		// false; this path still detaches it and stops any heartbeat executor.
		if (m_connected == false)
		{
			if (m_executor != null)
				m_executor.shutdownNow();
			if (m_slaveConnection != null)
				m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
			LOG.warning("Already disconnected!");
			return;
		}
		try
		{
			// wait=true runs closeSession, which waits up to the full timeout for OA, the
			// heartbeat and CA; wait=false runs terminateSession, which uses 500 ms waits and
			// never throws.
			if (wait)
				closeSession();
			else
				terminateSession();
		}
		catch (final Napi4Exception ex)
		{
			LOG.severe("Error closing the session: " + ex.getMessage());
		}
		finally
		{
			// Done in finally so the heartbeat stops even when closing the session failed.
			if (m_executor != null)
				m_executor.shutdownNow();
		}
		if (m_slaveConnection != null)
			m_slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
		m_slaveConnection = null;
		m_connected = false;
	}

	@Override
	public void disconnect()
	{
		// The no-argument form always performs the waiting close.
		disconnect(true);
	}

	@Override
	public void readVariableRequest(final ItemIdentifier id) throws Napi4Exception
	{
		try
		{
			// Blocks for up to the timeout for OA and throws SessionException when no session is
			// available.
			checkForAvailableSession();
		
			// In BY_INDEX mode this sends RI with the numeric index; in BY_NAME mode
			// createTelegram turns it into RN carrying the item name. The listener answers it
			// through RA.
			final Cola2DataTelegram telegram = createTelegram(id,
					(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.RI, null);

			m_slaveConnection.sendTelegram(telegram);
			
			// Moves the next heartbeat to one full interval after this request, so heartbeats go
			// out only while no other requests are sent.
			rescheduleHeartbeat();		
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			// Only a SocketException is rethrown, wrapped in the NAPI4 SocketException. Any other
			// IOException is logged, and the method returns normally.
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}

	/**
	 * Builds the same read telegram as readVariableRequest but does not reschedule. IO and session
	 * failures propagate to the heartbeat task, which stops the executor and reports them.
	 */
	private void sendHeartbeat(final ItemIdentifier id) throws IOException, SessionException
	{	
		checkForAvailableSession();
		
		final Cola2DataTelegram telegram = createTelegram(id,
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.RI, null);

		m_slaveConnection.sendTelegram(telegram);
	}

	@Override
	public void methodInvocationRequest(final ItemIdentifier id, final ByteBuffer output) throws Napi4Exception
	{
		try
		{
			checkForAvailableSession();
		
			// MI carries the output buffer as the method arguments and becomes MN in name mode.
			// The listener passes MA to methodInvocationResponse and AI or AN to
			// methodResultRequest.
			final Cola2DataTelegram telegram = createTelegram(id,
					(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.MI, output);

			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}

	@Override
	public void setEventStateRequest(final ItemIdentifier id, final ByteBuffer output) throws Napi4Exception
	{
		try
		{
			checkForAvailableSession();
			
			// EI with the output payload, or EN in name mode; the EA answer goes to
			// setEventStateResponse.
			final Cola2DataTelegram telegram = createTelegram( id,
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.EI, output);
				m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}

	@Override
	public void writeVariableRequest(final ItemIdentifier id, final ByteBuffer output) throws Napi4Exception
	{
		try
		{
			checkForAvailableSession();
			
			// WI with the value in the output buffer, or WN in name mode; the WA answer goes to
			// writeVariableResponse.
			final Cola2DataTelegram telegram = createTelegram(id,
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.WI, output);

			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}

	/**
	 * Create a CoLa2Telegram containing the corresponding identifier.
	 * @param command
	 *            CoLa2 command
	 * @param id
	 *            Item identifier
	 * @param data
	 *            payload (may be null)
	 * @return Telegram
	 */
	private Cola2DataTelegram createTelegram(final ItemIdentifier id,
		final short cipRouteIndex, final short cipRouteSize, final List<Long> cipRoute, final long sessionId, final int appID, final Command command, final ByteBuffer data)
	{
		// The addressing mode picks both the command form and whether the item travels by index or
		// by name; any other mode throws IllegalStateException.
		switch(m_addressingMode)
		{
		case BY_INDEX:
			return new Cola2DataTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionId, appID, command, id.getIndex(), data);
		case BY_NAME:
			// Example in name mode: writeVariableRequest passes WI, replaceByName maps it to WN,
			// and the telegram carries id.getName() instead of id.getIndex().
			return new Cola2DataTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionId, appID, replaceByName(command), id.getName(), data);
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Used for OX with the client payload and for CX with a null payload.
	 */
	private Cola2SessionTelegram createSessionTelegram(final short cipRouteIndex, final short cipRouteSize, final List<Long> cipRoute, final long sessionId, final int appID, final Command command, final ByteBuffer data)
	{
		return new Cola2SessionTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionId, appID, command, data);
	}
	
	
	private Cola2RemoteScanTelegram createRemoteScanTelegram(final short cipRouteIndex,
			final short cipRouteSize, final List<Long> cipRoute, final long sessionId, final int appID, final ByteBuffer data)
	{	
		// Sends HX with the caller's payload; the listener handles HA as an acknowledgement and HR
		// as the scan result.
		return new Cola2RemoteScanTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionId, appID, Command.HX, data);
	}
	
	
	private Cola2DeviceInfoScanTelegram createDeviceInfoScanTelegram(final short cipRouteIndex,
			final short cipRouteSize, final List<Long> cipRoute, final long sessionID, final int appID, final ByteBuffer data)
	{
		Cola2DeviceInfoScanTelegram instance = null;
		
		// data must not be null, since its size is read. A non-empty buffer yields DP carrying the
		// payload; an empty one yields DX without a payload. The listener handles both answers
		// through DA.
		if (data.getSize() > 0)
	    {
			instance = new Cola2DeviceInfoScanTelegram(cipRouteIndex,
					cipRouteSize, cipRoute, sessionID, appID, Command.DP, data);
	    }
		else
		{
			instance = new Cola2DeviceInfoScanTelegram(cipRouteIndex,
					cipRouteSize, cipRoute, sessionID, appID, Command.DX);
		}
		
		return instance;
	}

	
	private Cola2RemoteFindMeTelegram createRemoteFindMeTelegram(final short cipRouteIndex,
			final short cipRouteSize, final List<Long> cipRoute, final long sessionID, final int appID, final ByteBuffer data)
	{
		// Sends BX; the listener treats BA as the acknowledgement and BR as the answer from the
		// remote device.
		return new Cola2RemoteFindMeTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionID, appID, Command.BX, data);
	}
	
	private Cola2RemoteSetNetworkAddressTelegram createRemoteSetNetworkAddressTelegram(final short cipRouteIndex,
			final short cipRouteSize, final List<Long> cipRoute, final long sessionID, final int appID, final ByteBuffer data)
	{
		// Sends NE; the listener treats NA as the acknowledgement and NR as the remote answer.
		return new Cola2RemoteSetNetworkAddressTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionID, appID, Command.NE, data);
	}


	private Telegram createJoinNetworkTelegram(final short cipRouteIndex,
			final short cipRouteSize, final List<Long> cipRoute, final long sessionID, final int appID, final ByteBuffer data)
	{
		// Sends JX and returns it as a plain Telegram, because it is only sent; the JA reply goes
		// to joinNetworkResponse.
		return new Cola2JoinNetworkTelegram(cipRouteIndex, cipRouteSize, cipRoute, sessionID, appID, Command.JX, data);
	}
	
	/**
	 * Replace an index telegram command by a name telegram this treats only the
	 * commands read/write variable, method and event. But throws an
	 * IllegalStateException if unknown commands are delivered.
	 * @param indexCommand
	 * @return name command
	 */
	private static Command replaceByName(final Command indexCommand)
	{
		// Called only in BY_NAME mode, and every caller of createTelegram passes RI, WI, MI or EI,
		// so each of those maps to its name form.
		if (Command.RI.equals(indexCommand))
			return Command.RN;
		else if (Command.WI.equals(indexCommand))
			return Command.WN;
		else if (Command.MI.equals(indexCommand))
			return Command.MN;
		else if (Command.EI.equals(indexCommand))
			return Command.EN;
		else
			throw new IllegalStateException();
	}

	@Override
	public void openSession() throws Napi4Exception
	{
		LOG.fine("Open Session");
		
		try
		{
			// If an earlier session ID is still set, this waits up to the timeout for its CA. If
			// no CA arrives, the observer is told and the open is refused. When the ID is 0 the
			// wait is skipped.
			if(m_sessionID != 0 && !m_sessionClosingLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS))
			{
				if(m_sessionObserver != null)
					m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DAException("Session not closed properly " + m_sessionID));
				throw new SessionException("Cannot open a session when another is not closed");
			}
			
			// A fresh closing latch for the new session, so the next close waits for this
			// session's CA and not an earlier, already released one.
			m_sessionClosingLatch = new CountDownLatch(1);
			
			// Payload: timeout (1 byte), client ID length (2 bytes), client ID
			ByteBuffer buffer = new ByteBuffer();
			// Integer.byteValue keeps only the low 8 bits, so only timeouts up to 255 fit; for
			// example, 300 would be sent as 44.
			buffer.append(Integer.valueOf(m_timeoutInSeconds).byteValue());
			// The length field counts the bytes of the client ID, in two bytes. The bytes
			// that follow come from getBytes() with the platform default charset.
			final byte[] clientIDBytes = m_clientID.getBytes();
			// Example: the default client ID "SCL" yields 3 bytes, so the two-byte length field
			// holds 3 and is followed by those 3 bytes.
			buffer.append(ByteArrayUtil.longToArray(clientIDBytes.length, 2));
			buffer.append(clientIDBytes);
			
			// After the wait above m_sessionID is normally 0, because the CA handler clears it
			// before releasing the latch.
			final Cola2SessionTelegram telegram = createSessionTelegram((short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.OX, buffer);
			m_slaveConnection.sendTelegram(telegram);

			// Only the send is reported here, with no error; the session ID is reported later by
			// the listener when OA arrives.
			if(m_sessionObserver != null)
				m_sessionObserver.reportAquireSession(Collections.<Integer>emptyList(), m_clientID, null);
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			de.galrivio.sopas.communication.sync.napi4.SocketException se = new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);

			if(m_sessionObserver != null)
			    m_sessionObserver.reportAquireSession(Collections.<Integer>emptyList(), m_clientID, new DAException(ex));
	
			// Only socket failures, USB causes or the "ERR_NO_CONNECTION" message are rethrown.
			// Other IO errors are only reported to the observer, so openSession returns and
			// connect marks the instance connected.
			if ((ex instanceof SocketException) ||
					(ex.getCause() instanceof USBException) ||
					"ERR_NO_CONNECTION".equals(ex.getMessage()))
				throw se;
		}
	    catch (InterruptedException ex)
	    {
	    	// An interrupt during the wait for the previous close becomes a SessionException.
	    	throw new SessionException(ex.getMessage());
	    }
	}
	
	private int getRandomTeleID()
	{
		// Math.random returns a value in [0, 1), so multiplying by 30001 and truncating gives 0 to
		// 30000 inclusive; for example, 0.5 gives 15000. IDs are not tracked, so two telegrams can
		// share one.
		return (int) (Math.random() * 30001);
	}

	@Override
	public void closeSession() throws Napi4Exception
	{
		LOG.fine("Close session");
		
		try
		{
			try
			{
				// Waits for the OA of a pending open, so a close issued right after connect does
				// not find ID 0 only because OA is still on its way. The result is ignored; on
				// timeout the ID check below decides.
				m_sessionOpenedLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
			}
			catch (InterruptedException ex)
			{
				LOG.severe(ex.getMessage());
				return;
			}

			if(m_sessionID == 0)
			{
				LOG.info("Cannot close non-existent session!");
				return;
			}
			
			// The fresh latch makes later requests block in checkForAvailableSession until a new
			// OA, and they fail there after the timeout.
			m_sessionOpenedLatch = new CountDownLatch(1);
			
			try
			{
				// Waits until startHeartbeat has created the executor, which is shut down next.
				m_heartbeatLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
			}
			catch (InterruptedException ex)
			{
				LOG.severe(ex.getMessage());
				return;
			}
			
			// The heartbeat stops before CX is sent, so no heartbeat read follows the close
			// request.
			m_executor.shutdownNow();
			
			final Cola2SessionTelegram telegram = createSessionTelegram((short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.CX, null);
			m_slaveConnection.sendTelegram(telegram);
			
			try
			{
				// The CA handler sets the ID to 0 and then releases this latch. On timeout the
				// observer gets an error and the ID keeps its old value.
				if (!m_sessionClosingLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS))
				{
					if(m_sessionObserver != null)
						m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), 
						    m_clientID, m_sessionID, new DAException("No response command (CA) to session closed command (CX) received."));
					return;
				}
			}
			catch (InterruptedException ex)
			{
				if(m_sessionObserver != null)
					m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), 
					    m_clientID, m_sessionID, new DAException("No response command (CA) to session closed command (CX) received."));
					
				return;
			}

			
			// Reports a completed close with no error.
			if(m_sessionObserver != null)
				m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID, null);
		}
		catch (final IOException ex)
		{
			LOG.log(Level.WARNING, ex.toString());
			
			if(m_sessionObserver != null)
				m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DAException(ex));

			// As with the requests, only a SocketException escapes; other IO errors are reported
			// and swallowed.
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}
	
	@Override
	public void terminateSession()
	{
		try
		{
			try
			{
				// Same handshake as closeSession, but the heartbeat and CA waits are limited to
				// 500 ms and IO errors are only reported, never thrown, so disconnect(false)
				// returns sooner.
				m_sessionOpenedLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
			}
			catch (InterruptedException ex)
			{
				LOG.severe(ex.getMessage());
				return;
			}

			if(m_sessionID == 0)
			{
				LOG.severe("Cannot close non-existent session!");
				return;
			}
			
			m_sessionOpenedLatch = new CountDownLatch(1);
			
			try
			{
				m_heartbeatLatch.await(500, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException ex)
			{
				LOG.severe(ex.getMessage());
				return;
			}
			
			m_executor.shutdownNow();
	
			final Cola2SessionTelegram telegram = createSessionTelegram((short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), Command.CX, null);
			m_slaveConnection.sendTelegram(telegram);
			
			try
			{
				if (!m_sessionClosingLatch.await(500, TimeUnit.MILLISECONDS))
				{
					if(m_sessionObserver != null)
						m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), 
						    m_clientID, m_sessionID, new DAException("No response command (CA) to session closed command (CX) received."));
					return;
				}
			}
			catch (InterruptedException ex)
			{
				if(m_sessionObserver != null)
					m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), 
						m_clientID, m_sessionID, new DAException("No response command (CA) to session closed command (CX) received."));
				
				return;
			}

			if(m_sessionObserver != null)
				m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID, null);
		}
		catch (final IOException ex)
		{
			LOG.log(Level.WARNING, ex.toString());

			if(m_sessionObserver != null)
				m_sessionObserver.reportCloseSession(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DAException(ex));
		}
	}

	@Override
	public void scanRemote(final ByteBuffer output) throws Napi4Exception
	{	
		try
		{
			checkForAvailableSession();
		
			final Cola2RemoteScanTelegram telegram = createRemoteScanTelegram(
					(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), output);

			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}
	

	@Override
	public void scanDX(final ByteBuffer output) throws Napi4Exception		
	{
		
		try
		{
			checkForAvailableSession();
		
			final Cola2DeviceInfoScanTelegram telegram = createDeviceInfoScanTelegram(
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), output);
	
			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	

		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}

	}

	@Override
	public void findMeRemote(final ByteBuffer output) throws Napi4Exception	
	{
		try
		{
			checkForAvailableSession();
		
			final Cola2RemoteFindMeTelegram telegram = createRemoteFindMeTelegram(
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), output);

			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	

		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}

	@Override
	public void setNetworkAddresRemote(final ByteBuffer output)	throws Napi4Exception		
	{
		try
		{
			checkForAvailableSession();
		
			final Cola2RemoteSetNetworkAddressTelegram telegram = createRemoteSetNetworkAddressTelegram(
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), output);
	
			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	
		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}
	
	@Override
	public void streamData() throws Napi4Exception
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	private final class TelegramListenerImpl extends TelegramConnectionListener
	{
		@Override
		public void receivingTelegram(final Telegram telegram)
		{
			// Telegrams that are not CoLa2 are ignored.
			if (telegram.isCola2() == false)
				return;
			// Until connect sets the client, every telegram is dropped.
			if ((m_napi4Client != null) && (telegram.isCola2()))
			{
				if (telegram.toCola2().m_command == Command.RA)
				{
					final Cola2DataTelegram cola2Telegram = (Cola2DataTelegram) telegram;
					// checkSessionID throws IllegalArgumentException on a mismatch; the exception
					// leaves receivingTelegram and the client callback is skipped.
					checkSessionID(cola2Telegram);
					m_napi4Client.readVariableResponse(resolveIdentifier(cola2Telegram), cola2Telegram.m_data);
				}
				else if (telegram.toCola2().m_command == Command.WA)
				{
					final Cola2DataTelegram cola2Telegram = (Cola2DataTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.writeVariableResponse(resolveIdentifier(cola2Telegram));
				}
				else if (telegram.toCola2().m_command == Command.MA)
				{
					final Cola2DataTelegram cola2Telegram = (Cola2DataTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.methodInvocationResponse(resolveIdentifier(cola2Telegram));
				}
				else if ((telegram.toCola2().m_command == Command.AI) || (telegram.toCola2().m_command == Command.AN))
				{
					final Cola2DataTelegram cola2Telegram = (Cola2DataTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.methodResultRequest(resolveIdentifier(cola2Telegram),cola2Telegram.m_data);
				}
				else if (telegram.toCola2().m_command == Command.EA)
				{
					final Cola2DataTelegram cola2Telegram = (Cola2DataTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.setEventStateResponse(resolveIdentifier(cola2Telegram),cola2Telegram.m_data);
				}
				else if ((telegram.toCola2().m_command == Command.SI) || (telegram.toCola2().m_command == Command.SN))
				{
					final Cola2DataTelegram cola2Telegram = (Cola2DataTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.setEventRequest(resolveIdentifier(cola2Telegram), cola2Telegram.m_data);
				}
				else if (telegram.toCola2().m_command == Command.PX)
				{
					// PX is passed on without a session check or payload.
					m_napi4Client.pollAsyncNegativeResponse();
				}
				else if (telegram.toCola2().m_command == Command.FA)
				{
					// FA error telegrams skip the session check and hand only the error number to
					// the client.
					final Cola2ErrorTelegram cola2Telegram = (Cola2ErrorTelegram) telegram;
					m_napi4Client.errorResponse(cola2Telegram.m_errorNumber);
				}
				else if (telegram.toCola2().m_command == Command.OA)
				{
					// The ID is stored before the latch is released, so requests woken by the
					// latch read the new ID. The heartbeat is started last.
					final Cola2SessionTelegram cola2Telegram = (Cola2SessionTelegram) telegram;
					m_sessionID = cola2Telegram.getSessionID();
					
					if(m_sessionObserver != null)
					{
						m_sessionObserver.reportSessionAquired(Collections.<Integer>emptyList(), m_clientID, m_sessionID, null);
					}
					
					m_sessionOpenedLatch.countDown();
					
					startHeartbeat();	
				}
				else if (telegram.toCola2().m_command == Command.CA)
				{
					LOG.fine("Sensor answered to session closed.");
					// The ID is cleared before the latch is released, so the waiter in openSession
					// or closeSession sees 0.
					m_sessionID = 0;
					m_sessionClosingLatch.countDown();
				}		
				else if (telegram.toCola2().m_command == Command.HA)
				{
					LOG.fine("Sensor answered toRemotescan.");
					final Cola2RemoteScanTelegram cola2Telegram = (Cola2RemoteScanTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.remoteScanAck();
				}				
				else if (telegram.toCola2().m_command == Command.HR)
				{
					LOG.fine("Sensor answered toRemotescan.");
					final Cola2RemoteScanTelegram cola2Telegram = (Cola2RemoteScanTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.remoteScanResponse(cola2Telegram.m_data);
				}				
				else if (telegram.toCola2().m_command == Command.JA)
				{
					LOG.fine("Sensor answered to Join Network.");
					final Cola2JoinNetworkTelegram cola2Telegram = (Cola2JoinNetworkTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.joinNetworkResponse(cola2Telegram.m_data);
				}				
				else if (telegram.toCola2().m_command == Command.BA)
				{
					LOG.fine("Sensor acknowledged to Remote FindMe.");
					final Cola2RemoteFindMeTelegram cola2Telegram = (Cola2RemoteFindMeTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.remoteFindMeAck();
				}				
				else if (telegram.toCola2().m_command == Command.BR)
				{
					LOG.fine("Remote Sensor answered to Remote FindMe.");
					final Cola2RemoteFindMeTelegram cola2Telegram = (Cola2RemoteFindMeTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.remoteFindMeResponse(cola2Telegram.m_data);
				}				
				else if (telegram.toCola2().m_command == Command.NA)
				{
					LOG.fine("Sensor acknowledged to Remote SetNetworkAddress.");
					final Cola2RemoteSetNetworkAddressTelegram cola2Telegram = (Cola2RemoteSetNetworkAddressTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.remoteSetNetworkAddressAck();
				}				
				else if (telegram.toCola2().m_command == Command.NR)
				{
					LOG.fine("Remote Sensor answered to Remote SetNetworkAddress.");
					final Cola2RemoteSetNetworkAddressTelegram cola2Telegram = (Cola2RemoteSetNetworkAddressTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.remoteSetNetworkAddressResponse(cola2Telegram.m_data);
 				}			
				else if (telegram.toCola2().m_command == Command.DA)
				{
					LOG.fine("Sensor answered to DX or DP.");
					final Cola2DeviceInfoScanTelegram cola2Telegram = (Cola2DeviceInfoScanTelegram) telegram;
					checkSessionID(cola2Telegram);
					m_napi4Client.deviceInfoResponse(cola2Telegram.m_data);
				}				
				else
				{
					// Commands not matched above are only logged; no client callback is made.
					System.out.println("H\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4\u00e4?");
					LOG.log(Level.FINE, "Unknown telegram: " + telegram);
				}
			}
		}

		/**
		 * Example: holding session 5, a reply with ID 7 yields "Wrong session ID. Expected: 5.
		 * Actual: 7"; holding 0 yields the message that no session ID exists.
		 */
		private void checkSessionID(final CoLa2Telegram telegram) 
		{
			if (telegram.m_sessionID != m_sessionID)
			{	
				if ( m_sessionID == 0 )
					throw new IllegalArgumentException(" Got telegram with sessionID: " + telegram.m_sessionID + " But I don't have a sessionID" );
				else	
					throw new IllegalArgumentException(" Wrong session ID. Expected: " + m_sessionID + ". Actual: " + telegram.m_sessionID);
			}
		}

		/**
		 * Rebuilds the identifier from the field that matches the addressing mode, index or name,
		 * so the client receives the same kind of identifier that it sent.
		 */
		private ItemIdentifier resolveIdentifier(final Cola2DataTelegram telegram)
		{
			switch(m_addressingMode)
			{
			case BY_INDEX:
				return ItemIdentifier.createInstance(telegram.m_sopasIndex);
			case BY_NAME:
				return ItemIdentifier.createInstance(telegram.m_sopasName);
			default:
				throw new IllegalStateException();
			}
		}
	}
	

	/**
	 * Called by the listener on OA. It creates a fresh single-thread executor, schedules the task
	 * with the first run one interval from now, and then releases the heartbeat latch.
	 */
	public void startHeartbeat()
	{
		LOG.fine("Heartbeat started....(session ID is " + m_sessionID + ")");
		m_executor = Executors.newSingleThreadScheduledExecutor();
		
		m_heartbeatCommand = new Runnable()
		{
			@Override
			public void run()
			{
				// The heartbeat reads item 0 by index or "DeviceIdent" by name, matching the
				// addressing mode.
				final ItemIdentifier id = m_addressingMode == ColaAddressingMode.BY_INDEX?ItemIdentifier.createInstance(0):ItemIdentifier.createInstance("DeviceIdent");
				try
				{
					LOG.fine("Sending heartbeat....(session ID is " + m_sessionID + ")");
					sendHeartbeat(id);
				}
				catch (Napi4Exception e1)
				{
					// A failed heartbeat stops all further heartbeats and reports to the observer;
					// the session itself is not closed here.
					m_executor.shutdownNow();
					LOG.log(Level.SEVERE, e1.toString());
					if(m_sessionObserver != null)
						m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DACola2SessionException(e1));
				}
				catch (IOException e)
				{
					m_executor.shutdownNow();
					LOG.log(Level.SEVERE, e.toString());
					if(m_sessionObserver != null)
						m_sessionObserver.reportSessionException(Collections.<Integer>emptyList(), m_clientID, m_sessionID, new DACola2SessionException(e));
				}	
			}
		};		
		// Example: with the default timeout the first heartbeat runs after 500 ms and then every
		// 500 ms.
		m_scheduledHeartbeat = m_executor.scheduleAtFixedRate(m_heartbeatCommand, m_heartbeatIntervall, m_heartbeatIntervall, TimeUnit.MILLISECONDS);
		
		// Released only after scheduling, so waiters in rescheduleHeartbeat and the close methods
		// find the future and the executor set.
		m_heartbeatLatch.countDown();
	}
	
	private void rescheduleHeartbeat()
	{
		try
		{
			// Waits up to the timeout for startHeartbeat; the result is ignored, and the null
			// check below covers a timeout.
			m_heartbeatLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS);
		}
		catch (InterruptedException ex)
		{
			LOG.severe(ex.getMessage());
			return;
		}
		
		if(m_scheduledHeartbeat == null)
    	{
    		LOG.severe("Cannot reschedule heartbeat when its not started, yet");
    		return;
    	}
    	LOG.fine("Rescheduling heartbeat....(session ID is " + m_sessionID + ")");
    	// After a close or a failed heartbeat the executor is shut down, and rescheduling is
    	// skipped.
    	if (m_executor.isShutdown())
    	{
    		LOG.severe("Cannot reschedule heartbeat when it has been stopped");
    		return;
    	}
    	// Cancels the pending run and schedules a fresh one. Example: with a 500 ms interval and a
    	// request 300 ms after the last heartbeat, the next heartbeat moves from 500 ms to 800 ms
    	// after that heartbeat.
    	Assert.evalAssertion(m_scheduledHeartbeat.cancel(true));
    	m_scheduledHeartbeat = m_executor.scheduleAtFixedRate(m_heartbeatCommand, m_heartbeatIntervall, m_heartbeatIntervall, TimeUnit.MILLISECONDS);
	}
	
	private void checkForAvailableSession() throws SessionException
	{
		try
		{
			// After a close the latch is fresh, so requests fail here with this message once the
			// timeout passes.
			if(!m_sessionOpenedLatch.await(m_timeoutInSeconds, TimeUnit.SECONDS))
			{
				throw new SessionException("No answer (OA) to session open command (OX) received");
			}
			
			// The latch can be open while the ID is 0, for instance after an OA that carried ID 0.
			if(m_sessionID == 0)
				throw new SessionException("No session is established");
		}
		catch (InterruptedException exObj)
		{
			throw new SessionException("No session is established, interrupt");
		}
	}

	@Override
	public void joinNetwork(ByteBuffer output) throws Napi4Exception
	{
		try
		{
			checkForAvailableSession();
			
			// The JA reply is checked against the session ID and passed to joinNetworkResponse.
			final Telegram telegram = createJoinNetworkTelegram(
				(short) 0, (short)m_remoteRoute.size(), m_remoteRoute,  m_sessionID,  getRandomTeleID(), output);
	
			m_slaveConnection.sendTelegram(telegram);
			
			rescheduleHeartbeat();	

		}
		catch (final IOException ex)
		{
			LOG.log(Level.SEVERE, ex.toString());
			if (ex instanceof SocketException)
				throw new de.galrivio.sopas.communication.sync.napi4.SocketException(ex.getMessage(), ex);
		}
	}
}
