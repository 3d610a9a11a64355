/*
 * Builds and opens a CoLa2 connection that runs over a serial port. connect() can first send a
 * wakeup telegram over a short-lived serial connection with fixed settings, then hands over to the
 * base class connect. During that connect the base class calls createConnectInfo() and
 * createPacketConnection(). createConnectInfo() adds the port name, the serial framing (turned
 * into strings by the resolve overloads), the polling and timing values, the bus address and the
 * payload size. createPacketConnection() adds the CoLa2 timeout and builds the packet connection
 * through the injected factory.
 */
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
import de.galrivio.sopas.scl.cola2.Cola2CSBSettings;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A CoLa2 connection over a serial port.
 */
public final class Cola2CSBConnection extends Cola2Connection<Cola2CSBSettings> {

  private static final Logger LOG = Logger.getLogger(Cola2CSBConnection.class.getName());

  /**
   * The wakeup telegram is a fixed byte sequence, sent unchanged on each loop; nothing in it is
   * taken from the settings.
   */
  private static final ByteBuffer SILINK_WAKEUP = new ByteBuffer().append(
    new byte[] { 0x17, 0x03, 0x00, 0x01, 0x03 });
  /**
   * Pause in milliseconds after each send, so three loops keep the wakeup connection open for at
   * least 150 ms.
   */
  private static final long SILINK_WAKEUP_DELAY = 50;
  private static final int SILINK_WAKEUP_NUMBER_OF_LOOPS = 3;
  private static final Map<String, String> SILINK_WAKEUP_SETTINGS;


  static {
    // The wakeup always uses 38400 baud, 8 data bits, no parity and 1 stop bit, whatever framing
    // the settings configure for the real connection; only the port name is added later.
    final Map<String, String> silinkWakeupSettings = new HashMap<String, String>();
    silinkWakeupSettings.put("COMMSERVER_VARIANT", "CSB");
    silinkWakeupSettings.put("BAUDRATE", "38400");
    silinkWakeupSettings.put("DATABITS", "8");
    silinkWakeupSettings.put("PARITY", "none");
    silinkWakeupSettings.put("STOPBITS", "1");
    // Shared by every instance, so it is made unmodifiable; doSiLinkWakeup copies it before adding
    // the port name.
    SILINK_WAKEUP_SETTINGS = Collections.unmodifiableMap(silinkWakeupSettings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connect() throws IOException {
    // The state is set here so observers already see GOING_ONLINE during the wakeup, which runs
    // before the base connect sets the same state again.
    setState(IConnection.State.GOING_ONLINE);

    if (getSettings().isSILinkWakeupEnabled()) {
      // Wakeup failures are logged inside doSiLinkWakeup and not rethrown, so the real connect
      // below is still attempted.
      doSiLinkWakeup();
    }

    super.connect();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected ConnectInfo createConnectInfo() {
    // Starts from the base class entries and then puts COMMSERVER_VARIANT, so this value replaces
    // any variant set further up.
    final HashMap<String, Object> connectInfo = new HashMap<String, Object>(super.createConnectInfo());
    connectInfo.put("COMMSERVER_VARIANT", "CSB");
    connectInfo.put("PORTNAME", getSettings().getPortName());

    // Each enum goes through its resolve overload; a constant without a case throws
    // IllegalArgumentException before any connection is opened.
    connectInfo.put("BAUDRATE", resolve(getSettings().getBaudrate()));
    connectInfo.put("DATABITS", resolve(getSettings().getDatabits()));
    connectInfo.put("PARITY", resolve(getSettings().getParity()));
    connectInfo.put("STOPBITS", resolve(getSettings().getStopbits()));

    connectInfo.put("POLL_INTERVALL", getSettings().getPollIntervall());
    connectInfo.put("INTER_BYTE_TIMEOUT", getSettings().getInterByteTimeout());

    connectInfo.put("BUS_ADRESS", getSettings().getBusAddress());
    connectInfo.put("PayloadSize", getSettings().getMTU());

    return new ConnectInfo(connectInfo);
  }

  /**
   * Standard constructor.
   * @param settings The connection settings.
   * @param descriptionProvider The description provider.
   * @param evaluateConditions Shall conditions be evaluated?
   * @param fireValueChangeOnRead Shall a value change be fired when reading?
   */
  public Cola2CSBConnection(final Cola2CSBSettings settings,
                            final DescriptionProvider descriptionProvider,
                            final boolean evaluateConditions,
                            final boolean fireValueChangeOnRead) {
    // The public constructor uses a new default ConnectionFactory; the other overload lets the
    // caller inject a factory.
    this(settings, descriptionProvider, new ConnectionFactory(),
      evaluateConditions, fireValueChangeOnRead);
  }

  /**
   * Standard constructor.
   * @param settings The connection settings.
   * @param descriptionProvider The description provider.
   * @param connectionFactory The connection factory.
   * @param evaluateConditions Shall conditions be evaluated?
   * @param fireValueChangeOnRead Shall a value change be fired when reading?
   */
  public Cola2CSBConnection(final Cola2CSBSettings settings,
                            final DescriptionProvider descriptionProvider,
                            final IConnectionFactory connectionFactory,
                            final boolean evaluateConditions,
                            final boolean fireValueChangeOnRead) {
    super(settings, descriptionProvider, connectionFactory,
      evaluateConditions, fireValueChangeOnRead);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
    // Adds the configured timeout under COLA2_TIMEOUT, then builds the connection with the factory
    // given to the constructor.
    final ConnectInfo extConnectInfo = connectInfo.derive("COLA2_TIMEOUT", getSettings().getTimeout());
    return getConnectionFactory().createPacketConnection(extConnectInfo);
  }

  /**
   * Does the SiLink wakeup by sending the wakeup telegram several times
   * over a temporary connection with fixed serial settings.
   */
  private void doSiLinkWakeup() {
    // The shared settings are copied into a new map, so adding the port name does not touch the
    // unmodifiable static map.
    final HashMap<String, String> connectInfo = new HashMap<String, String>(SILINK_WAKEUP_SETTINGS);
    connectInfo.put("PORTNAME", getSettings().getPortName());

    // The temporary connection comes from a new default ConnectionFactory rather than the injected
    // one.
    final IPacketConnection connection = new ConnectionFactory().createPacketConnection(new ConnectInfo(
      connectInfo));
    try {
      try {
        connection.connect();

        // The telegram is sent three times with a 50 ms pause after each send.
        for (int i = 0; i < SILINK_WAKEUP_NUMBER_OF_LOOPS; i++) {
          connection.sendPacket(SILINK_WAKEUP);
          Thread.sleep(SILINK_WAKEUP_DELAY);
        }

      } catch (final InterruptedException e) {
        // Restores the interrupt flag and ends the loop early; the finally block still closes the
        // port.
        Thread.currentThread().interrupt();
      } finally {
        // The temporary connection is always closed, so the port is free again before the real
        // connection opens it.
        connection.disconnect();
      }
    } catch (final IOException e) {
      // IOExceptions from connect, send or disconnect are logged as a warning and not rethrown.
      LOG.log(Level.WARNING, "SiLink Wakeup failed for " + getSettings().getPortName() + " (" + e.getMessage() + ")");
    }
  }



  /**
   * Maps each supported constant to its decimal string, for example _38400 to "38400"; any other
   * value falls out of the switch and throws IllegalArgumentException.
   */
  private static String resolve(final Baudrate baudrate) {
    switch (baudrate) {
      case _1200: return "1200";
      case _2400: return "2400";
      case _4800: return "4800";
      case _9600: return "9600";
      case _19200: return "19200";
      case _38400: return "38400";
      case _57600: return "57600";
      case _115200: return "115200";
      case _230400: return "230400";
      case _460800: return "460800";
      case _921600: return "921600";
    }
    throw new IllegalArgumentException();
  }

  private static String resolve(final Databits databits) {
    switch (databits) {
      case _5: return "5";
      case _6: return "6";
      case _7: return "7";
      case _8: return "8";
    }
    throw new IllegalArgumentException();
  }

  private static String resolve(final Parity parity) {
    switch (parity) {
      case EVEN: return "even";
      case NONE: return "none";
      case ODD: return "odd";
    }
    throw new IllegalArgumentException();
  }

  private static String resolve(final Stopbits stopbits) {
    switch (stopbits) {
      case _1: return "1";
      case _2: return "2";
    }
    throw new IllegalArgumentException();
  }

}
