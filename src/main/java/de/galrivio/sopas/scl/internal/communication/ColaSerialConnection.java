package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.iolink.IOLinkUtils;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * ColaSerialConnection
 * 
 */
public final class ColaSerialConnection extends ColaConnection<ColaSerialSettings> {

	/** The logger. */
	private static final Logger LOG = Logger.getLogger(ColaSerialConnection.class.getName());

	/** default busy timeout in ms */
	private final static int DEFAULT_BUSY_TIMEOUT = 6000;
	
	private final static ByteBuffer SILINK_WAKEUP = 
		new ByteBuffer().append(new byte[] { 0x17, 0x03, 0x00, 0x01, 0x03 });
	
	private final static long SILINK_WAKEUP_DELAY = 50;
	private final static int SILINK_WAKEUP_NUMBER_OF_LOOPS = 3;
	/**
	 * These are fixed line settings for the wakeup packets and do not depend on the user's serial
	 * settings; the port name is added on each call.
	 */
	private final static Map<String, String> SILINK_WAKEUP_SETTINGS;

	static {
		Map<String, String> settings = new HashMap<String, String>();
		settings.put("COMMSERVER_VARIANT", "RS232");
		settings.put("BAUDRATE", "115200");
		settings.put("DATABITS", "8");
		settings.put("PARITY", "even");
		settings.put("STOPBITS", "1");
		settings.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_A.getName());
		settings.put("FRAMING_DIALECT", CoLaDialect.COLA_A.getName());
		SILINK_WAKEUP_SETTINGS = Collections.unmodifiableMap(settings);
	}
	
	private boolean m_transparentModeEnabled = false;

	/**
	 * Constructor
	 * 
	 * @param settings Serial settings communication.
	 * @param descriptionProvider The description provider.
	 * @param evaluateConditions Indicates whether conditions shall be evaluated.
	 * @param fireValueChangeOnRead Indicates whether a value change shall be fired when reading.
	 */
	public ColaSerialConnection(ColaSerialSettings settings, DescriptionProvider descriptionProvider, boolean evaluateConditions, boolean fireValueChangeOnRead) {
		this(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
	}

	/**
	 * Constructor with a given connection factory.
	 * 
	 * @param settings Serial settings communication.
	 * @param descriptionProvider The description provider.
	 * @param factory The connection factory.
	 * @param evaluateConditions Indicates whether conditions shall be evaluated.
	 * @param fireValueChangeOnRead Indicates whether a value change shall be fired when reading.
	 */
	public ColaSerialConnection(ColaSerialSettings settings, DescriptionProvider descriptionProvider,
			IConnectionFactory factory, boolean evaluateConditions, boolean fireValueChangeOnRead) {
		super(settings, descriptionProvider, factory, evaluateConditions, fireValueChangeOnRead);
	}

	/**
	 * @see de.galrivio.sopas.scl.internal.communication.ColaConnection#connect()
	 */
	@Override
	public void connect() throws IOException {
		setState(IConnection.State.GOING_ONLINE);

		// The wakeup runs on every connect while it is enabled, before transparent mode and before
		// the regular connection is opened on the same port.
		if (getSettings().isSILinkWakeupEnabled()) {
			doSiLinkWakeup();
		}

		// Transparent mode is switched on at most once per instance. After a successful call
		// m_transparentModeEnabled stays true and later connects skip this step; after a failure
		// it stays false, so the next connect tries again.
		if (getSettings().isSILink2TransparentModeEnabled() && !m_transparentModeEnabled) {
			doEnableTransparentMode();
		}
		
		// Failures in the wakeup or in transparent mode are only logged, so the regular connection
		// is attempted in either case.
		super.connect();
	}
	
	/**
	 * Enable transparent mode for the SiLink2 IO-Link master.
	 */
	private void doEnableTransparentMode() {
		TransparentModeParameters parameters = new TransparentModeParameters();
		parameters.setBaudrate(getSettings().getTransparentModeBaudrate());
		
		TransparentModeDatabits tranparentModeDatabits = getSettings().getTranparentModeDatabits();
		TransparentModeParity transparentModeParity = getSettings().getTransparentModeParity();
		int flags = 0;
		
		flags |= tranparentModeDatabits.getTransparentModeValue();
		flags |= transparentModeParity.getTransparentModeValue();
		
		// Transparent mode flag
		flags |= 8;
		
		parameters.setTransmissionFlags(flags);
		
		byte[] returnPattern = getSettings().getTransparentModeReturnPattern().getBytes();
		parameters.setReturnPattern(returnPattern);
		// The length is the byte count produced by getBytes(), which uses the platform default
		// charset, not the character count of the pattern.
		parameters.setReturnPatternLength(returnPattern.length);
		try {
			long iolinkReturnValue = IOLinkUtils.enableTransparentMode(getSettings().getPortName(), parameters);
			// Any nonzero return value counts as a failure.
			if (iolinkReturnValue != 0) {
				LOG.severe("Could not enable tranparent mode on " + getSettings().getPortName() + ". Return value is: " + iolinkReturnValue);
			} else {
				m_transparentModeEnabled = true;
				LOG.info("Successfully enabled transparent mode on " + getSettings().getPortName());
			}
		} catch (Exception e) {
			LOG.severe("Could not enable tranparent mode on " + getSettings().getPortName() + ": " + e.getMessage());
		}
	}

	/**
	 * @see de.galrivio.sopas.scl.internal.communication.ColaConnection#createConnectInfo()
	 */
	@Override
	protected ConnectInfo createConnectInfo() {
		// This starts from the base settings; each put below replaces any value the base class set
		// for the same key.
		Map<String, Object> connectionSettings = new HashMap<String, Object>(super.createConnectInfo());
		connectionSettings.put("COMMSERVER_VARIANT", "RS232");
		connectionSettings.put("PORTNAME", getSettings().getPortName());
		connectionSettings.put("BAUDRATE", resolve(getSettings().getBaudrate()));
		connectionSettings.put("DATABITS", resolve(getSettings().getDatabits()));
		connectionSettings.put("PARITY", resolve(getSettings().getParity()));
		connectionSettings.put("STOPBITS", resolve(getSettings().getStopbits()));
		// BUSY_TIMEOUT is added only when a timeout provider exists, and DEFAULT_BUSY_TIMEOUT
		// (6000 ms) is passed to the provider as its default.
		if (m_timeoutProvider != null) {
			connectionSettings.put("BUSY_TIMEOUT", String
					.valueOf(m_timeoutProvider.getMaximumTransferDuration(DEFAULT_BUSY_TIMEOUT)));
		}
		return new ConnectInfo(connectionSettings);
	}

	/**
	 * @see de.galrivio.sopas.scl.internal.communication.ColaConnection#createPacketConnection(de.galrivio.sopas.communication.cola.ConnectInfo)
	 */
	@Override
	protected final IPacketConnection createPacketConnection(ConnectInfo info) {
		return getConnectionFactory().createPacketConnection(info);
	}

	
	/**
	 * Order the SiLink to enable Cola2 serial connections by sending three times the magic wakeup package. 
	 */
	private void doSiLinkWakeup() {
		Map<String, String> connectionParameters = new HashMap<String, String>(SILINK_WAKEUP_SETTINGS);
		connectionParameters.put("PORTNAME", getSettings().getPortName());
		ConnectInfo connectionInfo = new ConnectInfo(connectionParameters);
		
		// A fresh ConnectionFactory is used here, not the one passed to the constructor, so an
		// injected factory never sees the wakeup traffic.
		IPacketConnection connection = new ConnectionFactory().createPacketConnection(connectionInfo);
		
		try {
			try {
				connection.connect();

				// There are three sends with a 50 ms pause after each, so the wakeup takes at
				// least 150 ms.
				for (int i = 0; i < SILINK_WAKEUP_NUMBER_OF_LOOPS; i++) {
					connection.sendPacket(SILINK_WAKEUP);
					Thread.sleep(SILINK_WAKEUP_DELAY);
				}

			} catch (InterruptedException e) {
				// This restores the interrupt flag and stops sending early; the finally block
				// still disconnects.
				Thread.currentThread().interrupt();
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			// IOException from connect, send and disconnect is caught alike here; an exception
			// from disconnect replaces one thrown earlier in the try.
			LOG.log(Level.WARNING, "SiLink Wakeup failed for " + getSettings().getPortName() + " (" + e.getMessage()
					+ ")");
		}
	}

	/**
	 * Returns the native representation for a given <code>Baudrate</code>.
	 * 
	 * @param baudrate to be resolved.
	 * @return native representation.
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
		case _250000:
			return "250000";
		case _460800:
			return "460800";
		case _500000:
			return "500000";
		case _921600:
			return "921600";
		}
		// This is reached only for a constant without a case above; a null argument fails earlier
		// with a NullPointerException from the switch.
		throw new IllegalArgumentException();
	}

	/**
	 * Returns the native representation for a given <code>Databits</code>.
	 * 
	 * @param databits to be resolved.
	 * @return native representation.
	 */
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
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Returns the native representation for a given <code>Parity</code>.
	 * 
	 * @param parity to be resolved.
	 * @return native representation.
	 */
	private static String resolve(Parity parity) {
		switch (parity) {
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
	 * Returns the native representation for a given <code>Stopbits</code>.
	 * 
	 * @param stopbits to be resolved.
	 * @return native representation.
	 */
	private static String resolve(Stopbits stopbits) {
		switch (stopbits) {
		case _1:
			return "1";
		case _2:
			return "2";
		}
		throw new IllegalArgumentException();
	}

	/**
	 * @see de.galrivio.sopas.scl.internal.communication.ColaConnection#createDisplayInfo()
	 */
	@Override
	protected String createDisplayInfo() {
		// The whole connect info is built just to read the port name, so the display text equals
		// the port name, or "null" when none is set.
		return new StringBuffer().append(createConnectInfo().get("PORTNAME")).toString();
	}
}
