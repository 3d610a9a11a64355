package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * A <tt>Cola2TCPConnection</tt> represents a connection to a Cola2 device via TCP.
 */
public final class Cola2TCPConnection extends Cola2Connection<Cola2TCPSettings> {

  /**
   * <p>
   * Instantiates a new <tt>Cola2TCPConnection</tt> with the specified settings, description provider, condition and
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
  public Cola2TCPConnection(Cola2TCPSettings settings, DescriptionProvider provider,
      boolean evaluateConditions, boolean fireValueChangeOnRead) {
    this(settings, provider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
  }

  /**
   * <p>
   * Instantiates a new <tt>Cola2TCPConnection</tt> with the specified settings, description provider, connection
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
  Cola2TCPConnection(Cola2TCPSettings settings, DescriptionProvider provider,
      IConnectionFactory factory, boolean evaluateConditions, boolean fireValueChangeOnRead) {
    super(settings, provider, factory, evaluateConditions, fireValueChangeOnRead);
  }

  /** {@inheritDoc} */
  @Override
  protected ConnectInfo createConnectInfo() {
    Map<String, Object> settings = new HashMap<String, Object>(super.createConnectInfo());
    settings.put("COMMSERVER_VARIANT", "TCP");
    settings.put("IP_ADDRESS", getSettings().getIpAddress().getHostAddress());
    settings.put("TCP_PORT", Integer.toString(getSettings().getPort()));
    settings.put("CONNECT_TIMEOUT", Integer.toString(getSettings().getConnectTimeout()));
    settings.put("SSL_ENABLED", Boolean.toString(getSettings().isSSLEnabled()));
    return new ConnectInfo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected final IPacketConnection createPacketConnection(ConnectInfo info) {
    return getConnectionFactory().createPacketConnection(info);
  }
}
