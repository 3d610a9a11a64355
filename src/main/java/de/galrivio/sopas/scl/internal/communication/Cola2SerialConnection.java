package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * A <tt>Cola2SerialConnection</tt> represents a connection to a Cola2 device via serial port.
 */
public final class Cola2SerialConnection extends Cola2Connection<Cola2SerialSettings> {

  /**
   * Time to wait between two consecutive sent SiLink wakeups.
   */
  private static final long SILINK_WAKEUP_DELAY = 50L;

  /**
   * The number of SiLink wakeups to send in sequence.
   */
  private static final int SILINK_WAKEUP_NUMBER_OF_LOOPS = 3;

  /**
   * <p>
   * The {@link Logger} instance used for logging.
   * </p>
   */
  private static final Logger LOG = Logger.getLogger(Cola2SerialConnection.class.getName());

  /**
   * <p>
   * The message that wakes up the device.
   * </p>
   */
  private static final ByteBuffer SILINK_WAKEUP = new ByteBuffer().append(new byte[] { 0x17, 0x03,
      0x00, 0x01, 0x03 });

  /**
   * The add-on settings that are needed for the serial SiLink wakeup.
   */
  private static final Map<String, String> SILINK_WAKEUP_SETTINGS;

  static {
    Map<String, String> settings = new HashMap<String, String>();
    settings.put("COMMSERVER_VARIANT", "RS232");
    settings.put("BAUDRATE", "115200");
    settings.put("DATABITS", "8");
    settings.put("PARITY", "even");
    settings.put("STOPBITS", "1");
    SILINK_WAKEUP_SETTINGS = Collections.unmodifiableMap(settings);
  }

  /**
   * <p>
   * Instantiates a new <tt>Cola2SerialConnection</tt> with the specified settings, description provider, condition and
   * value change flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param evaluateConditions
   *          <tt>true</tt> if conditions shall be evaluated, <tt>false</tt> otherwise.
   * @param fireValueChangeOnRead
   *          <tt>true</tt> if a value change shall be fired when reading, <tt>false</tt> otherwise.
   */
  public Cola2SerialConnection(Cola2SerialSettings settings, DescriptionProvider provider,
      boolean evaluateConditions, boolean fireValueChangeOnRead) {
    this(settings, provider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
  }

  /**
   * <p>
   * Instantiates a new <tt>Cola2SerialConnection</tt> with the specified settings, description provider, connection
   * factory, condition and value change flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param factory
   *          The {@link IConnectionFactory} that is used to create the low level connection.
   * @param evaluateConditions
   *          <tt>true</tt> if conditions shall be evaluated, <tt>false</tt> otherwise.
   * @param fireValueChangeOnRead
   *          <tt>true</tt> if a value change shall be fired when reading, <tt>false</tt> otherwise.
   */
  public Cola2SerialConnection(Cola2SerialSettings settings, DescriptionProvider provider,
      IConnectionFactory factory, boolean evaluateConditions, boolean fireValueChangeOnRead) {
    super(settings, provider, factory, evaluateConditions, fireValueChangeOnRead);
  }

  /** {@inheritDoc} */
  @Override
  public void connect() throws IOException {
    setState(IConnection.State.GOING_ONLINE);

    if (getSettings().isSILinkWakeupEnabled()) {
      doSiLinkWakeup();
    }

    super.connect();
  }

  /** {@inheritDoc} */
  @Override
  protected ConnectInfo createConnectInfo() {
    Map<String, Object> settings = new HashMap<String, Object>(super.createConnectInfo());
    settings.put("COMMSERVER_VARIANT", "RS232");
    settings.put("PORTNAME", getSettings().getPortName());
    settings.put("BAUDRATE", resolve(getSettings().getBaudrate()));
    settings.put("DATABITS", resolve(getSettings().getDatabits()));
    settings.put("PARITY", resolve(getSettings().getParity()));
    settings.put("STOPBITS", resolve(getSettings().getStopbits()));
    return new ConnectInfo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected final IPacketConnection createPacketConnection(ConnectInfo info) {
    return getConnectionFactory().createPacketConnection(info);
  }

  /**
   * <p>
   * Wakes the physical device by using a serial connection.
   * </p>
   */
  private void doSiLinkWakeup() {
    Map<String, String> settings = new HashMap<String, String>(SILINK_WAKEUP_SETTINGS);
    settings.put("PORTNAME", getSettings().getPortName());
    IConnectionFactory factory = new ConnectionFactory();
    IPacketConnection connection = factory.createPacketConnection(new ConnectInfo(settings));
    try {
      try {
        connection.connect();
        for (int i = 0; i < SILINK_WAKEUP_NUMBER_OF_LOOPS; ++i) {
          connection.sendPacket(SILINK_WAKEUP);
          Thread.sleep(SILINK_WAKEUP_DELAY);
        }
      } catch (InterruptedException e) {
        // Can be safely ignored...
        Thread.currentThread().interrupt();
      } finally {
        connection.disconnect();
      }
    } catch (IOException e) {
      LOG.log(Level.WARNING, "SiLink Wakeup failed for " + getSettings().getPortName() + " ("
          + e.getMessage() + ")");
    }
  }

  /**
   * <p>
   * Resolves the specified baudrate to a value, that can be used with {@link ConnectInfo} object.
   * </p>
   * 
   * @param baudrate
   *          The baudrate.
   * @return The resolved baudrate.
   * @throws NullPointerException
   *           if the specified baudrate is <tt>null</tt>.
   */
  private static String resolve(Baudrate baudrate) {
    switch (baudrate) {
    case _921600:
      return "921600";
    case _460800:
      return "460800";
    case _230400:
      return "230400";
    case _115200:
      return "115200";
    case _57600:
      return "57600";
    case _38400:
      return "38400";
    case _19200:
      return "19200";
    case _9600:
      return "9600";
    case _4800:
      return "4800";
    case _2400:
      return "2400";
    case _1200:
      return "1200";
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * <p>
   * Resolves the specified databits to a value, that can be used with {@link ConnectInfo} object.
   * </p>
   * 
   * @param databits
   *          The databits.
   * @return The resolved databits.
   * @throws NullPointerException
   *           if the specified databits is <tt>null</tt>.
   */
  private static String resolve(Databits databits) {
    switch (databits) {
    case _8:
      return "8";
    case _7:
      return "7";
    case _6:
      return "6";
    case _5:
      return "5";
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * <p>
   * Resolves the specified parity to a value, that can be used with {@link ConnectInfo} object.
   * </p>
   * 
   * @param parity
   *          The parity.
   * @return The resolved parity.
   * @throws NullPointerException
   *           if the specified parity is <tt>null</tt>.
   */
  private static String resolve(Parity parity) {
    switch (parity) {
    case EVEN:
      return "even";
    case ODD:
      return "odd";
    case NONE:
      return "none";
    default:
      throw new IllegalArgumentException();
    }
  }

  /**
   * <p>
   * Resolves the specified stopbits to a value, that can be used with {@link ConnectInfo} object.
   * </p>
   * 
   * @param stopbits
   *          The stopbits.
   * @return The resolved stopbits.
   * @throws NullPointerException
   *           if the specified stopbits is <tt>null</tt>.
   */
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
}
