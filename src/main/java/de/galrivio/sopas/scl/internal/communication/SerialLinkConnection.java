/*
 * Manages a serial-line connection to a single root device. connect optionally wakes the device
 * with an activation handshake, then opens a telegram connection with the configured serial
 * parameters. It wires a fresh SerialLinkNapiServer and Napi4Translator to that connection and
 * attaches every registered device. Each attached device gets its own started MessageQueue and
 * TransactionPool, plus its async polling worker if one exists; disconnectDevice undoes these
 * steps. getRootDevice builds the root device in two stages: first with a standard description
 * used to upload the real one, then with that description.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.SerialLinkCommand;
import de.galrivio.sopas.communication.cola.SerialLinkTelegram;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.ColaDeviceContext;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This connection changes the behaviour only for the root device. Hub devices are not supported.
 *
 * @param <S> the settings
 */
@SuppressWarnings("boxing")
public class SerialLinkConnection<S extends SerialLinkSettings> extends Connection<S>
{
	/**
	 * the activation tick
	 */
	private static final long ACTIVATION_TICK = 100L;

	/**
	 * the logger
	 */
	private static final Logger LOG = Logger.getLogger(SerialLinkConnection.class.getName());

	/**
	 * the activation request telegram
	 */
	private static final SerialLinkTelegram ACTIVATION_REQUEST = new SerialLinkTelegram(SerialLinkCommand.MI_RQ, 32, -1, null);

	/**
	 * the activation response telegram
	 */
	private static final SerialLinkTelegram ACTIVATION_RESPONSE = new SerialLinkTelegram(SerialLinkCommand.MR_RQ, 32, 0, new ByteBuffer());

	/**
	 * the device
	 */
	IDADevice m_device;

	/**
	 * A connection factory
	 */
	private final IConnectionFactory m_connectionFactory;

	/**
	 * the napi4 server
	 */
	private SerialLinkNapiServer m_napi4Server;

	/**
	 * the napi4 translator
	 */
	private Napi4Translator m_napi4Translator;

	/**
	 * the telegram connection
	 */
	private ITelegramConnection m_telegrammConnection;

	/**
	 * Guards the activation handshake: activateDevice waits on it, and ActivationListener sets its
	 * flag and notifies it, both inside synchronized blocks on this object.
	 */
	private final SafeSync m_activationSync = new SafeSync();

	/**
	 * the connection state
	 */
	IConnection.State m_state = IConnection.State.OFFLINE;

	/**
	 * Creates a new serial link connection.
	 *
	 * @param descriptionProvider the description provider
	 * @param settings the settings
	 * @param checkMinMax false, turns min{value}max checks off,default is true
	 */
	public SerialLinkConnection(DescriptionProvider descriptionProvider, S settings, boolean checkMinMax, boolean fireValueChangeOnRead)
	{
		super(settings, descriptionProvider, checkMinMax, fireValueChangeOnRead);
		// This order factory is shared by every TransactionPool that connectDevice0 builds.
		m_orderFactory = new OrderFactory();
		m_connectionFactory = new ConnectionFactory();
	}

	@Override
	protected ConnectInfo createConnectInfo()
	{
		// Starts from the base class entries and overrides the variant, port and the four serial
		// parameters, each enum turned into text by resolve; a Baudrate._9600 setting, for
		// example, becomes "9600".
		final Map<String, Object> connectInfo = new HashMap<>(super.createConnectInfo());
		connectInfo.put("COMMSERVER_VARIANT", "SerialLink");
		connectInfo.put("PORTNAME", getSettings().getPortName());
		connectInfo.put("BAUDRATE", resolve(getSettings().getBaudrate()));
		connectInfo.put("DATABITS", resolve(getSettings().getDatabits()));
		connectInfo.put("PARITY", resolve(getSettings().getParity()));
		connectInfo.put("STOPBITS", resolve(getSettings().getStopbits()));

		return new ConnectInfo(connectInfo);
	}

	private ConnectInfo createActivationConnectInfo()
	{
		// Uses the same keys and port as createConnectInfo but takes the activation serial
		// parameters, so the handshake can run at different line settings than normal traffic.
		final Map<String, Object> connectInfo = new HashMap<>(super.createConnectInfo());
		connectInfo.put("COMMSERVER_VARIANT", "SerialLink");
		connectInfo.put("PORTNAME", getSettings().getPortName());
		connectInfo.put("BAUDRATE", resolve(getSettings().getActivationBaudrate()));
		connectInfo.put("DATABITS", resolve(getSettings().getActivationDatabits()));
		connectInfo.put("PARITY", resolve(getSettings().getActivationParity()));
		connectInfo.put("STOPBITS", resolve(getSettings().getActivationStopbits()));

		return new ConnectInfo(connectInfo);
	}

	@Override
	public void connect() throws IOException
	{
		// Activation runs on its own temporary connection before the state changes, so a failed
		// handshake throws IOException with the state still as it was.
		activateIfNeeded();

		setState(IConnection.State.GOING_ONLINE);
		try
		{
			ConnectInfo connectionInfo = createConnectInfo();
			LOG.log(Level.FINE, "Connecting SerialLink: " + connectionInfo);
			IPacketConnection packetConnection = m_connectionFactory.createPacketConnection(connectionInfo);
			m_telegrammConnection = m_connectionFactory.createTelegramConnection(packetConnection, connectionInfo);
			m_telegrammConnection.connect();

			// A new server and translator are made on every connect, and connectDevice hands each
			// device the translator of the current session.
			m_napi4Server = new SerialLinkNapiServer();
			m_napi4Translator = new Napi4Translator();
			m_napi4Translator.setServer(m_napi4Server);

			// after creating a new server, we should put the new server to our stored
			// connection.
			m_napi4Server.connect(this, m_napi4Translator.getClient());

			// Refresh is stopped around each device attach and restarted afterwards.
			for (AbstractDeviceImpl device : getRegisteredDevices())
			{
				stopRefresh();
				connectDevice(device);
				startRefresh();
			}
			setState(IConnection.State.ONLINE);
		}
		catch (IOException e)
		{
			// Only an IOException resets the state to OFFLINE before it is rethrown.
			setState(IConnection.State.OFFLINE);
			throw e;
		}
	}

	@SuppressWarnings("javadoc")
	public ITelegramConnection getTelegramConnection()
	{
		return m_telegrammConnection;
	}

	@Override
	protected void connectDevice0(AbstractDeviceImpl device, Napi4TranslatorBase napi4Translator)
	{
		// Each device gets its own started queue fed by the given translator, kept in m_msgQueues
		// so disconnectDevice can stop it later.
		MessageQueue queue = new MessageQueue(napi4Translator);
		queue.start();
		m_msgQueues.put(device, queue);
		LockManager lockManager = new LockManager();
		// The pool sends through the device's queue and uses a LockManager created just for this
		// device.
		TransactionPool transactionPool = new TransactionPool(m_orderFactory, lockManager, queue, device.getAccessModehelper());
		device.getContext().setTransactionPool(transactionPool);

		AsyncPollingWorker apw = m_asyncPollingWorkers.get(device);

		// A polling worker registered for the device is started last, once its transaction pool is
		// in place.
		if (apw != null)
		{
			apw.start();
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.scl.internal.communication.Connection#disconnect()
	 */
	@Override
	public void disconnect() throws IOException
	{
		// The finally block sets OFFLINE even if closing the link or detaching a device fails, so
		// the state does not stay GOING_OFFLINE.
		setState(IConnection.State.GOING_OFFLINE);
		try
		{
			stopRefresh();
			// The telegram connection is closed before the devices are detached and the server is
			// disconnected.
			getTelegramConnection().disconnect();

			for (AbstractDeviceImpl dev : m_registeredDevices)
			{
				disconnectDevice(dev);
			}
			SerialLinkNapiServer server = m_napi4Server;
			if (null != server)
			{
				server.disconnect();
			}
		}
		finally
		{
			setState(IConnection.State.OFFLINE);
		}

	}

	@Override
	public IDADevice getRootDevice() throws IOException
	{
		// Returns the registered device at ROOT_ADDRESS if there is one; otherwise it builds a new
		// one.
		HubAddress rootAddress = HubAddress.ROOT_ADDRESS;

		// check, if we have already the root device
		for (AbstractDeviceImpl dev : m_registeredDevices)
		{
			HubAddress hubaddress = ((IColaDeviceContext)dev.getContext()).getHubAddress();
			if (hubaddress.equals(rootAddress))
			{
				// We already have the root device
				return dev;
			}
		}

		// Create the root device
		IDeviceInfo deviceInfo = getDeviceInfo(rootAddress);
		// This first device uses the standard block description only so that SDDUploader can reach
		// the device and fetch its real description.
		DeviceImpl rootDevice = createDevice(getStandardBlockDescription(), deviceInfo);

		DeviceImpl rootDeviceImpl = null;
		try
		{
			connectDevice(rootDevice);
			IDeviceDescription description = m_descriptionProvider.getDescription(deviceInfo, new SDDUploader(rootDevice));
			// The real device is built from the uploaded description and registered; the temporary
			// one is detached in finally, and if the upload throws, nothing is registered.
			rootDeviceImpl = createDevice(description, deviceInfo);
			m_registeredDevices.add(rootDeviceImpl);
		}
		finally
		{
			disconnectDevice(rootDevice);
		}

		// The new device is attached only while ONLINE; otherwise it stays registered but
		// unattached.
		if (getState() == IConnection.State.ONLINE)
		{
			connectDevice(rootDeviceImpl);
			startRefresh();
		}
		return rootDeviceImpl;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.scl.internal.communication.Connection#getDevice(java.util.List)
	 */
	@Override
	public IDADevice getDevice(List<Integer> path) throws IOException
	{
		// A null or empty path means the root device; any longer path is rejected, since only the
		// root device is supported.
		if (null != path && !path.isEmpty())
		{
			throw new UnsupportedOperationException("HubDevices are not allowed in SerialLink");
		}
		return getRootDevice();
	}

	@Override
	@SuppressWarnings("javadoc")
	public void setTimeoutProvider(TimeoutProvider timeoutProvider)
	{
		// Stored for devices that createDevice builds later, and pushed to every device already
		// registered; setCacheFactory does the same for the cache factory.
		m_timeoutProvider = timeoutProvider;
		for (AbstractDeviceImpl dev : m_registeredDevices)
		{
			dev.getContext().setTimeoutProvider(m_timeoutProvider);
		}
	}

	@Override
	@SuppressWarnings("javadoc")
	public void setCacheFactory(CacheFactory cacheFactory)
	{
		m_cacheFactory = cacheFactory;
		for (AbstractDeviceImpl dev : m_registeredDevices)
		{
			dev.getContext().setCacheFactory(m_cacheFactory);
		}
	}

	/**
	 * @param description the device description
	 * @param info the device info
	 * @return the device
	 */
	private DeviceImpl createDevice(IDeviceDescription description, IDeviceInfo info)
	{
		IByteArrayTransformer trafo = createTransformer();

		Serializer ser = new Serializer(trafo);
		NodeFactory nf = new NodeFactory();
		// Every device gets ROOT_ADDRESS as its hub address, this connection, a SerialLink
		// transformer, and the current observer, timeout provider and cache factory.
		IDeviceContext context = new ColaDeviceContext(description, info, ser, this, nf, HubAddress.ROOT_ADDRESS, getEvaluateConditions(), getFireValueChangeOnRead());
		context.setConnectionObserver(m_connectionObserver);
		context.setTimeoutProvider(m_timeoutProvider);
		context.setCacheFactory(m_cacheFactory);
		return new DeviceImpl(context);
	}

	@Override
	public void connectDevice(IDADevice dev)
	{
		if (dev instanceof AbstractDeviceImpl)
		{
			AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl)dev;
			// Uses the translator that the last connect created.
			connectDevice0(deviceImpl, m_napi4Translator);
		}
		else
		{
			throw new IllegalArgumentException("Device must be a DeviceImpl");
		}
	}

	@Override
	public void disconnectDevice(IDADevice dev)
	{
		// Tear-down reverses connectDevice0: the polling worker is stopped, the transaction pool
		// is cleared, then the queue is stopped and removed. A device that was never attached has
		// no worker or queue to stop.
		Assert.evalAssertion(dev instanceof AbstractDeviceImpl, "Device must be a SCL based device");
		AbstractDeviceImpl device = (AbstractDeviceImpl)dev;

		AsyncPollingWorker asyncPollingWorker = m_asyncPollingWorkers.get(device);
		if (asyncPollingWorker != null)
		{
			asyncPollingWorker.stop();
		}

		device.getContext().setTransactionPool(null);

		MessageQueue queue = m_msgQueues.get(device);
		if (queue != null)
		{
			queue.stop();
			m_msgQueues.remove(device);
		}
	}

	@Override
	protected IByteArrayTransformer createTransformer()
	{
		return new TransformerFactory().createSerialLinkTransformer();
	}

	/**
	 * @see de.galrivio.sopas.scl.seriallink.SerialLinkSettings#getBaudrate()
	 * @param baudrate the baudrate
	 * @return the resolved value
	 */
	private static String resolve(Baudrate baudrate)
	{
		// Any constant not listed falls through to IllegalArgumentException, and a null argument
		// makes the switch itself throw NullPointerException; the other resolve overloads follow
		// the same rule.
		switch (baudrate)
		{
		case _1200:
			return "1200";
		case _2400:
			return "2400";
		case _4800:
			return "4800";
		case _9600:
			return "9600";
		case _19200:
			return "19200";
		case _38400:
			return "38400";
		case _57600:
			return "57600";
		case _115200:
			return "115200";
		case _230400:
			return "230400";
		case _460800:
			return "460800";
		case _921600:
			return "921600";
		}
		throw new IllegalArgumentException();
	}

	/**
	 * @see de.galrivio.sopas.scl.seriallink.SerialLinkSettings#getDatabits()
	 * @param databits the databits
	 * @return the resolved value
	 */
	private static String resolve(Databits databits)
	{
		switch (databits)
		{
		case _5:
			return "5";
		case _6:
			return "6";
		case _7:
			return "7";
		case _8:
			return "8";
		}
		throw new IllegalArgumentException();
	}

	/**
	 * @see de.galrivio.sopas.scl.seriallink.SerialLinkSettings#getParity()
	 * @param parity the parity
	 * @return the resolved value
	 */
	private static String resolve(Parity parity)
	{
		switch (parity)
		{
		case NONE:
			return "none";
		case ODD:
			return "odd";
		case EVEN:
			return "even";
		}
		throw new IllegalArgumentException();
	}

	/**
	 * @see de.galrivio.sopas.scl.seriallink.SerialLinkSettings#getStopbits()
	 * @param stopbits the stopbits
	 * @return the resolved value
	 */
	private static String resolve(Stopbits stopbits)
	{
		switch (stopbits)
		{
		case _1:
			return "1";
		case _2:
			return "2";
		}
		throw new IllegalArgumentException();
	}

	private void activateIfNeeded() throws IOException
	{
		// With activation disabled, connect goes straight to the normal link.
		if (!getSettings().getActivationEnabled())
		{
			return;
		}
		if (!activateDevice())
		{
			// A handshake that ends without the expected response becomes an IOException, which
			// connect passes on before touching the state.
			throw new IOException("Device did not answer the activation request");
		}
	}

	private boolean activateDevice() throws IOException
	{
		// Opens a throwaway connection at the activation settings and registers the listener
		// before connecting, so an early response is not missed.
		ConnectInfo connectionInfo = createActivationConnectInfo();
		IPacketConnection packetConnection = m_connectionFactory.createPacketConnection(connectionInfo);
		ITelegramConnection telegramConnection = m_connectionFactory.createTelegramConnection(packetConnection, connectionInfo);
		ActivationListener listener = new ActivationListener();
		telegramConnection.addTelegramConnectionListener(listener);
		telegramConnection.connect();

		try
		{
			synchronized(m_activationSync)
			{
				Timer timer = new Timer();
				// The request is sent at once and then again every ACTIVATION_TICK (100 ms) until
				// the timer is cancelled.
				timer.schedule(new SendActivationTask(telegramConnection), 0L, ACTIVATION_TICK);
				try
				{
					// The wait ends on the listener's notify or after the activation timeout; an
					// interrupt also ends it, and the interrupt flag is restored for the caller.
					m_activationSync.safeWait(getSettings().getActivationTimeout());
				}
				catch (InterruptedException exception)
				{
					Thread.currentThread().interrupt();
				}
				finally
				{
					// Cancelling in finally stops the resending and ends the timer's thread on
					// every path.
					timer.cancel();
				}
			}
			// The flag is read after the wait, so a timeout without a response returns false.
			return listener.hasReceivedResponse();
		}
		finally
		{
			// The temporary link is closed and the listener removed whether or not the handshake
			// succeeded.
			telegramConnection.disconnect();
			telegramConnection.removeTelegramConnectionListener(listener);
		}
	}

	@Override
	public void setListener(ICommLogListener listener)
	{
	}

	/**
	 * the send activation task
	 */
	static final class SendActivationTask extends TimerTask
	{
		/**
		 * a connection
		 */
		private final ITelegramConnection m_connection;

		@SuppressWarnings("hiding")
		public SendActivationTask(ITelegramConnection connection)
		{
			m_connection = connection;
		}

		@Override
		public void run()
		{
			try
			{
				// Send failures are only logged, so one failed tick does not stop the following
				// ones.
				m_connection.sendTelegram(ACTIVATION_REQUEST);
			}
			catch (IOException exception)
			{
				LOG.log(Level.WARNING, exception.toString());
			}
		}
	}

	/**
	 * the activation listener
	 */
	final class ActivationListener extends TelegramConnectionListener
	{
		/**
		 * the received response flag
		 */
		private boolean m_receivedResponse;

		/**
		 * Create a new activation listener
		 */
		ActivationListener()
		{
			super();
			m_receivedResponse = false;
		}

		/* (non-Javadoc)
		 * @see de.galrivio.sopas.communication.cola.TelegramConnectionListener#receivingTelegram(de.galrivio.sopas.communication.cola.Telegram)
		 */
		@Override
		public void receivingTelegram(Telegram telegram)
		{
			// Only a telegram equal to ACTIVATION_RESPONSE counts; all other traffic on the
			// activation link is ignored.
			if (SerialLinkConnection.ACTIVATION_RESPONSE.equals(telegram))
			{
				synchronized(m_activationSync)
				{
					m_receivedResponse = true;
					// Notifying wakes the thread waiting in activateDevice as soon as the response
					// arrives, instead of after the full timeout.
					m_activationSync.safeNotify();
				}
			}
		}

		/**
		 * @return true, if we have received the response
		 */
		boolean hasReceivedResponse()
		{
			// Never reset once set; activateDevice creates a new listener for each attempt.
			return m_receivedResponse;
		}
	}
}
