/*
 * Translates NAPI4 server requests into CoLa telegrams sent over a slave telegram connection. CoLa
 * telegrams received on that connection go back to a NAPI4 client as responses or requests.
 * connect installs the inner listener on the connection and stores the client. Each request method
 * then reads the current connection, builds and sends a telegram, and turns any IOException into a
 * SocketException. The addressing mode fixed at construction decides how outgoing telegrams carry
 * the item (index or name, with the matching command) and how the listener rebuilds the
 * ItemIdentifier from incoming ones.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AsyncPollingTelegram;
import de.galrivio.sopas.communication.cola.Command;
import de.galrivio.sopas.communication.cola.DataTelegram;
import de.galrivio.sopas.communication.cola.ErrorTelegram;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.SocketException;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

final class SCLNapiServer implements ISCLNapiServer, INapi4Server
{
	/**
	 * the logger
	 */
	private static final Logger LOG = Logger.getLogger(SCLNapiServer.class.getName());

	/**
	 * the telegram listener
	 */
	private final TelegramListenerImpl m_telegramListenerImpl = new TelegramListenerImpl();

	/**
	 * the addressing mode
	 */
	private final ColaAddressingMode m_addressingMode;

	/**
	 * the connection
	 */
	private ITelegramConnection m_slaveConnection;

	/**
	 * the napi4 client
	 */
	private INapi4Client m_napi4Client;

	/**
	 * Starts with no connection and no client, so every request method throws SocketException
	 * until connect has been called.
	 */
	public SCLNapiServer(ColaAddressingMode addressingMode, ColaDialect colaDialect)
	{
		m_napi4Client = null;
		m_addressingMode = addressingMode;
		m_slaveConnection = null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.scl.internal.communication.ISCLNapiServer#connect(de.galrivio.sopas.communication.cola.ITelegramConnection, de.galrivio.sopas.communication.sync.napi4.INapi4Client)
	 */
	@Override
	public void connect(ITelegramConnection slaveConnection, INapi4Client client) throws IOException
	{
		// The previous connection is read into a local so the listener is removed from the link
		// actually being replaced; without this a reconnect would leave the same listener on the
		// old link as well.
		ITelegramConnection oldConnection = m_slaveConnection;
		if (null != oldConnection)
		{
			oldConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
		}

		m_slaveConnection = slaveConnection;
		m_slaveConnection.addTelegramConnectionListener(m_telegramListenerImpl);

		m_napi4Client = client;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.scl.internal.communication.ISCLNapiServer#disconnect()
	 */
	@Override
	public void disconnect()
	{
		// Only the listener and the connection are released; the stored client stays and is
		// replaced on the next connect.
		ITelegramConnection slaveConnection = m_slaveConnection;
		if (null != slaveConnection)
		{
			slaveConnection.removeTelegramConnectionListener(m_telegramListenerImpl);
		}

		m_slaveConnection = null;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#readVariableRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier)
	 */
	@Override
	public void readVariableRequest(ItemIdentifier identifier) throws Napi4Exception
	{
		try
		{
			// The field is copied once so the null check and the send use the same reference even
			// if disconnect clears it in between; the other request methods follow the same
			// pattern.
			ITelegramConnection slaveConnection = m_slaveConnection;
			if (null == slaveConnection)
			{
				// A missing connection takes the same IOException path as a failed send, so the
				// caller gets a SocketException in both cases.
				throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
			}
			// RI is the index form; createTelegram swaps it for RN under name addressing, and a
			// read carries no payload.
			slaveConnection.sendTelegram(createTelegram(identifier, Command.RI, null));
		}
		catch (IOException exception)
		{
			throw new SocketException(exception.getMessage(), exception);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#methodInvocationRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier, de.galrivio.sopas.utils.ByteBuffer)
	 */
	@Override
	public void methodInvocationRequest(ItemIdentifier identifier, ByteBuffer payload) throws Napi4Exception
	{
		try
		{
			ITelegramConnection slaveConnection = m_slaveConnection;
			if (null == slaveConnection)
			{
				throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
			}
			slaveConnection.sendTelegram(createTelegram(identifier, Command.MI, payload));
		}
		catch (IOException exception)
		{
			throw new SocketException(exception.getMessage(), exception);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#terminateMethodRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier)
	 */
	@Override
	public void terminateMethodRequest(ItemIdentifier identifier)
	{
		// Terminating a running method is not offered on this link; every call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#pollAsyncRequest()
	 */
	@Override
	public void pollAsyncRequest() throws Napi4Exception
	{
		try
		{
			ITelegramConnection slaveConnection = m_slaveConnection;
			if (null == slaveConnection)
			{
				throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
			}
			// Polling needs no item, so the PE telegram is built directly and is the same in both
			// addressing modes.
			slaveConnection.sendTelegram(new AsyncPollingTelegram(Command.PE));
		}
		catch (IOException exception)
		{
			throw new SocketException(exception.getMessage(), exception);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#setEventStateRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier, de.galrivio.sopas.utils.ByteBuffer)
	 */
	@Override
	public void setEventStateRequest(ItemIdentifier identifier,	ByteBuffer eventState) throws Napi4Exception
	{
		try
		{
			ITelegramConnection slaveConnection = m_slaveConnection;
			if (null == slaveConnection)
			{
				throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
			}
			slaveConnection.sendTelegram(createTelegram(identifier, Command.EI, eventState));
		}
		catch (IOException exception)
		{
			throw new SocketException(exception.getMessage(), exception);
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.sync.napi4.INapi4Server#writeVariableRequest(de.galrivio.sopas.communication.sync.napi4.ItemIdentifier, de.galrivio.sopas.utils.ByteBuffer)
	 */
	@Override
	public void writeVariableRequest(ItemIdentifier identifier, ByteBuffer payload) throws Napi4Exception
	{
		try
		{
			ITelegramConnection slaveConnection = m_slaveConnection;
			if (null == slaveConnection)
			{
				throw new IOException("Slave connection is closed. Maybe a reconnect cycle");
			}
			slaveConnection.sendTelegram(createTelegram(identifier, Command.WI, payload));
		}
		catch (IOException exception)
		{
			// Unlike the other request methods, a failed write is also logged at SEVERE before it
			// is rethrown.
			LOG.log(Level.SEVERE, exception.toString());
			throw new SocketException(exception.getMessage(), exception);
		}
	}

	/**
	 * For example, RI under BY_INDEX yields a telegram with RI and identifier.getIndex(), while
	 * under BY_NAME it yields RN and identifier.getName().
	 */
	private DataTelegram createTelegram(ItemIdentifier identifier, Command command, ByteBuffer payload)
	{
		switch (m_addressingMode)
		{
		case BY_INDEX:
			return new DataTelegram(command, identifier.getIndex(), payload);
		case BY_NAME:
			return new DataTelegram(replaceByName(command), identifier.getName(), payload);
		default:
			throw new IllegalStateException();
		}
	}

	/**
	 * Maps each index command to its name twin (RI to RN, WI to WN, MI to MN, EI to EN); the
	 * request methods pass only these four, so the exception at the end is not reached from them.
	 */
	private static Command replaceByName(Command command)
	{
		if (Command.RI.equals(command))
		{
			return Command.RN;
		}
		if (Command.WI.equals(command))
		{
			return Command.WN;
		}
		if (Command.MI.equals(command))
		{
			return Command.MN;
		}
		if (Command.EI.equals(command))
		{
			return Command.EN;
		}
		throw new IllegalStateException();
	}

	/**
	 * the telegram listener
	 */
	private final class TelegramListenerImpl extends TelegramConnectionListener
	{
		/* (non-Javadoc)
		 * @see de.galrivio.sopas.communication.cola.TelegramConnectionListener#receivingTelegram(de.galrivio.sopas.communication.cola.Telegram)
		 */
		@Override
		public void receivingTelegram(Telegram telegram)
		{
			// Non-CoLa telegrams are ignored, and while no client is set every CoLa telegram is
			// dropped as well.
			if (!telegram.isCola())
			{
				return;
			}
			if (null != m_napi4Client)
			{
				// Each answer command maps to one client callback; every branch except PX and FA
				// casts to DataTelegram, so a different runtime type for these commands would
				// raise ClassCastException.
				if (telegram.toCola().m_command == Command.RA)
				{
					DataTelegram dataTelegram = (DataTelegram)telegram;
					m_napi4Client.readVariableResponse(resolveIdentifier(dataTelegram), dataTelegram.m_data);
				}
				else if (telegram.toCola().m_command == Command.WA)
				{
					DataTelegram dataTelegram = (DataTelegram)telegram;
					m_napi4Client.writeVariableResponse(resolveIdentifier(dataTelegram));
				}
				else if (telegram.toCola().m_command == Command.MA)
				{
					DataTelegram dataTelegram = (DataTelegram)telegram;
					m_napi4Client.methodInvocationResponse(resolveIdentifier(dataTelegram));
				}
				else if (telegram.toCola().m_command == Command.AI || telegram.toCola().m_command == Command.AN)
				{
					// Both AI and AN hand a method result to the client, which receives it as a
					// request, not as the answer to a call.
					DataTelegram dataTelegram = (DataTelegram)telegram;
					m_napi4Client.methodResultRequest(resolveIdentifier(dataTelegram), dataTelegram.m_data);
				}
				else if (telegram.toCola().m_command == Command.EA)
				{
					DataTelegram dataTelegram = (DataTelegram)telegram;
					m_napi4Client.setEventStateResponse(resolveIdentifier(dataTelegram), dataTelegram.m_data);
				}
				else if (telegram.toCola().m_command == Command.SI || telegram.toCola().m_command == Command.SN)
				{
					// SI and SN reach the client as setEventRequest with the telegram data.
					DataTelegram dataTelegram = (DataTelegram)telegram;
					m_napi4Client.setEventRequest(resolveIdentifier(dataTelegram), dataTelegram.m_data);
				}
				else if (telegram.toCola().m_command == Command.PX)
				{
					m_napi4Client.pollAsyncNegativeResponse();
				}
				else if (telegram.toCola().m_command == Command.FA)
				{
					// For FA only the error number is forwarded, with no item identifier.
					ErrorTelegram errorTelegram = (ErrorTelegram)telegram;
					m_napi4Client.errorResponse(errorTelegram.m_errorNumber);
				}
				else
				{
					LOG.log(Level.FINE, "Unknown telegram: " + telegram);
				}
			}
		}

		/**
		 * Uses the server's own addressing mode to choose which telegram field, m_sopasIndex or
		 * m_sopasName, becomes the identifier.
		 */
		private ItemIdentifier resolveIdentifier(DataTelegram telegram)
		{
			switch (m_addressingMode)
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

}
