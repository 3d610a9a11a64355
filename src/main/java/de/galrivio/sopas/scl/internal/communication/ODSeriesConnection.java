/*
 * Drives a serial-line link to an OD-series device: the constructor turns the port settings into a
 * packet connection, and register starts a response worker thread, connects and initializes a
 * layered Napi4 server on top of it. connect calls register, then attaches each registered device
 * to a message queue and a transaction pool and starts refresh, moving the state from GOING_ONLINE
 * to ONLINE. disconnect detaches the devices before unregistering, and unregister stops the
 * server, the link and the worker in that order. checkConnection probes a live link by sending a
 * fixed packet and waiting briefly for a fixed reply.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.scl.odseries.BankSwitch;
import de.galrivio.sopas.scl.odseries.IODNapiServer;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.odseries.SpecialFeatures;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ODSeriesConnection<S extends ODSeriesSettings> extends Connection<S> {
	private Napi4Translator m_napi4Translator;

	private ResponseWorker m_responseWorker;

	/**
	 * Request handling sits in ODSeriesNapi4Server, wrapped by BankSwitch and then
	 * SpecialFeatures; register and unregister call only the outermost layer, which is also what
	 * register returns.
	 */
	private IODNapiServer m_napi4Server = new SpecialFeatures(
			new BankSwitch(new ODSeriesNapi4Server()));

	/**
	 * Wait limit given to safeWait while checkConnection waits for the probe reply.
	 */
	private static final long CHECK_CONNECTION_TICK = 200L;

	/**
	 * Probe request: a short text framed by byte 2 before it and byte 3 after it.
	 */
	private static final ByteBuffer CHECK_CONNECTION_REQUEST = new ByteBuffer()
			.append((byte) 2).append("huhu".getBytes()).append((byte) 3);

	/**
	 * Only a packet equal to this three-byte frame counts as a probe reply; the listener ignores
	 * every other incoming packet.
	 */
	private static final ByteBuffer CHECK_CONNECTION_RESULT = new ByteBuffer()
			.append((byte) 2).append((byte) 63).append((byte) 3);

	private final IPacketConnection m_packetConnection;

	private final IByteArrayTransformer m_transformer;

	public ODSeriesConnection(DescriptionProvider descProvider, S settings,
			boolean evaluateConditions, boolean fireValueChangeOnRead) {
		super(settings, descProvider, evaluateConditions, fireValueChangeOnRead);

		// The transformer is built once and returned by every getTransformer call; the packet
		// connection is built from createConnectInfo, which reads the settings handed to the super
		// constructor.
		m_transformer = createTransformer();
		m_packetConnection = (new ConnectionFactory())
				.createPacketConnection(createConnectInfo());
	}

	@Override
	protected ConnectInfo createConnectInfo() {
		// Key-value map for the connection factory: a variant tag plus port name and the four
		// serial-line parameters, each enum turned into text by the matching resolve overload.
		Map<String, String> props = new HashMap<String, String>();

		props.put("COMMSERVER_VARIANT", "ODSeries");

		props.put("PORTNAME", getSettings().getPortName());
		props.put("BAUDRATE", resolve(getSettings().getBaudrate()));
		props.put("DATABITS", resolve(getSettings().getDatabits()));
		props.put("PARITY", resolve(getSettings().getParity()));
		props.put("STOPBITS", resolve(getSettings().getStopbits()));

		return new ConnectInfo(props);
	}

	/**
	 * Maps a baud rate constant to its decimal string, e.g. _115200 to "115200"; a constant
	 * without a case throws IllegalArgumentException.
	 */
	private static String resolve(Baudrate baudrate) {
		switch (baudrate) {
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
		default:
			throw new IllegalArgumentException();
		}
	}

	private static String resolve(Databits databits) {
		switch (databits) {
		case _5:
			return "5";
		case _6:
			return "6";
		case _7:
			return "7";
		case _8:
			return "8";
		default:
			throw new IllegalArgumentException();
		}
	}

	private static String resolve(Parity parity) {
		switch (parity) {
		case NONE:
			return "none";
		case ODD:
			return "odd";
		case EVEN:
			return "even";
		default:
			throw new IllegalArgumentException();
		}
	}

	private static String resolve(Stopbits stopbits) {
		switch (stopbits) {
		case _1:
			return "1";
		case _2:
			return "2";
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * The worker thread is started before connecting so the server is initialized with a running
	 * worker; if connecting or initializing throws, the worker is interrupted and joined before
	 * the IOException is rethrown, so the failed attempt leaves no worker thread behind.
	 */
	public INapi4Server register() throws IOException {

		m_napi4Translator = new Napi4Translator();
		m_responseWorker = new ResponseWorker();
		m_responseWorker.start();

		try {
			m_packetConnection.connect();
			m_napi4Server.initialize(m_napi4Translator.getClient(),
					m_packetConnection, m_responseWorker);
		} catch (IOException ex) {
			try {
				m_responseWorker.interrupt();
				m_responseWorker.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller; the original IOException is still
				// rethrown after this.
				Thread.currentThread().interrupt();
			}
			throw ex;
		}

		return m_napi4Server;
	}

	/**
	 * The server is terminated before the link is closed; the worker is stopped and the field
	 * cleared even when disconnect throws, and the server argument is not used.
	 */
	public void unregister(INapi4Server server) throws IOException {

		m_napi4Server.terminate();
		try {
			m_packetConnection.disconnect();
		} finally {
			try {
				if (m_responseWorker != null) {
					m_responseWorker.interrupt();
					m_responseWorker.join();
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			} finally {
				m_responseWorker = null;
			}
		}
	}

	protected IDeviceDescription getStandardBlockDescription() {
		return StandardBlockDescription.getODSeriesInstance();
	}

	/**
	 * Registers a listener, sends the probe and waits for a notify or the time limit; the result
	 * is whether the matching reply arrived. It is false when the link is not connected or when
	 * sending throws an IOException.
	 */
	public boolean checkConnection(INapi4Server server) {
		try {
			if (m_packetConnection.isConnected()) {

				SafeSync sync = new SafeSync();
				CheckConnectionListener listener = new CheckConnectionListener(
						sync);
				m_packetConnection.addPacketConnectionListener(listener);
				try {

					// The listener notifies while holding this same lock, so it cannot run between
					// sendPacket and the start of safeWait, and a very fast reply still wakes the
					// waiter.
					synchronized (sync) {
						m_packetConnection.sendPacket(CHECK_CONNECTION_REQUEST);

						sync.safeWait(CHECK_CONNECTION_TICK);

					}

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					// Detached in every case, including after an interrupt, so listeners from
					// earlier probes do not accumulate on the connection.
					m_packetConnection.removePacketConnectionListener(listener);
				}
				return listener.hasReceivedResponse();
			}
			return false;
		} catch (IOException e) {
			return false;
		}
	}

	public IByteArrayTransformer getTransformer(INapi4Server server) {
		return m_transformer;
	}

	final IPacketConnection getPacketConnection() {
		return m_packetConnection;
	}

	private static final class CheckConnectionListener extends
			PacketConnectionListener {

		private final SafeSync m_sync;

		/**
		 * Volatile because the receiving thread sets it and checkConnection reads it after the
		 * wait.
		 */
		private volatile boolean m_receivedResponse;

		private CheckConnectionListener(SafeSync sync) {
			m_sync = sync;
			m_receivedResponse = false;
		}

		@Override
		public void receivingPacket(ByteBuffer packet) {
			synchronized (m_sync) {
				if (CHECK_CONNECTION_RESULT.equals(packet)) {
					m_receivedResponse = true;

					m_sync.safeNotify();
				}
			}
		}

		boolean hasReceivedResponse() {
			return m_receivedResponse;
		}

	}

	/**
	 * ONLINE is set only after registering, connecting every registered device and starting
	 * refresh have all returned; an IOException sets OFFLINE instead and is rethrown.
	 */
	public void connect() throws IOException {
		setState(IConnection.State.GOING_ONLINE);
		try {
			register();
			for (AbstractDeviceImpl deviceImpl : getRegisteredDevices()) {
				connectDevice(deviceImpl);
			}
			startRefresh();
			
		} catch (IOException ex) {
			setState(IConnection.State.OFFLINE);
			throw ex;
		}
		setState(IConnection.State.ONLINE);
	}

	/**
	 * Devices are detached first, then any device that still has a message queue, and only after
	 * that is the server unregistered.
	 */
	public void disconnect() throws IOException {
		for (AbstractDeviceImpl device : getRegisteredDevices()) {
			disconnectDevice(device);
		}
		// throw out possible earlier devices
		for (Iterator<AbstractDeviceImpl> iter = m_msgQueues.keySet()
				.iterator(); iter.hasNext();) {
			AbstractDeviceImpl device = iter.next();
			disconnectDevice(device);
		}

		unregister(m_napi4Server);
	}

	/**
	 * Stops and removes the device's message queue, clears its transaction pool and stops its
	 * polling worker if it has one; a device with no queue or worker passes through without error.
	 */
	public void disconnectDevice(IDADevice device) {
		if (!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException(
					"Device must be a DeviceImpl");
		}
		AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;
		MessageQueue queue = m_msgQueues.remove(deviceImpl);
		if (queue != null) {
			queue.stop();
		}
		deviceImpl.getContext().setTransactionPool(null);

		AsyncPollingWorker asyncPollingWorker = m_asyncPollingWorkers
				.get(device);
		if (asyncPollingWorker != null) {
			asyncPollingWorker.stop();
		}
	}

	/**
	 * m_napi4Translator is created by register, so register must have run before any device is
	 * connected; each call points the translator at the layered server again.
	 */
	public void connectDevice(IDADevice iDevice) {

		if (!(iDevice instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException(
					"Device must be a DeviceImpl");
		}

		AbstractDeviceImpl device = (AbstractDeviceImpl) iDevice;

		/* register Napi4ResponseListener */
		m_napi4Translator.setServer(m_napi4Server);

		connectDevice0(device, m_napi4Translator);
	}

	@Override
	protected IByteArrayTransformer createTransformer() {
		return (new TransformerFactory()).createODTransformer();
	}

	/**
	 * An existing queue for the device is restarted, otherwise a new one is built around the
	 * translator and stored; every call makes a new LockManager and TransactionPool on that queue
	 * and starts the device's polling worker if one is registered.
	 */
	protected void connectDevice0(AbstractDeviceImpl deviceImpl,
			Napi4TranslatorBase translator) {
		MessageQueue msgQueue = m_msgQueues.get(deviceImpl);
		if (msgQueue != null) {
			msgQueue.start();
		} else {
			msgQueue = new MessageQueue(translator);
			msgQueue.start();
			// this is not really correct, as the message queue launches threads
			// immediately.
			// it is correct, as long as there is not device impl telling the
			// queue to stop later.
			m_msgQueues.put(deviceImpl, msgQueue);
		}

		LockManager lockManager = new LockManager();
		TransactionPool transactionPool = new TransactionPool(m_orderFactory,
				lockManager, msgQueue, deviceImpl.getAccessModehelper());
		deviceImpl.getContext().setTransactionPool(transactionPool);

		AsyncPollingWorker asyncPollingWorker = m_asyncPollingWorkers
				.get(deviceImpl);
		if (asyncPollingWorker != null) {
			asyncPollingWorker.start();
		}
	}

	public void setListener(ICommLogListener commLogListener) {
		// Not implemented yet
	}

}
