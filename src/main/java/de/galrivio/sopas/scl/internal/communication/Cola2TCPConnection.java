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
   * Instantiates a new <tt>Cola2TCPConnection</tt> with the specified settings, description provider, keep-alive and
   * transaction flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param keepAliveFlag
   *          <tt>true</tt> if keep-alive messages should be sent, <tt>false</tt> otherwise.
   * @param transactionsSupportedFlag
   *          <tt>true</tt> if transactions are supported, <tt>false</tt> otherwise.
   */
  public Cola2TCPConnection(Cola2TCPSettings settings, DescriptionProvider provider,
      boolean keepAliveFlag, boolean transactionsSupportedFlag) {
    this(settings, provider, new ConnectionFactory(), keepAliveFlag, transactionsSupportedFlag);
  }

  /**
   * <p>
   * Instantiates a new <tt>Cola2TCPConnection</tt> with the specified settings, description provider, connection
   * factory, keep-alive and transaction flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param factory
   *          The {@link IConnectionFactory} that is used to create the low level connection.
   * @param keepAliveFlag
   *          <tt>true</tt> if keep-alive messages should be sent, <tt>false</tt> otherwise.
   * @param transactionsSupportedFlag
   *          <tt>true</tt> if transactions are supported, <tt>false</tt> otherwise.
   */
  Cola2TCPConnection(Cola2TCPSettings settings, DescriptionProvider provider,
      IConnectionFactory factory, boolean keepAliveFlag, boolean transactionsSupportedFlag) {
    super(settings, provider, factory, keepAliveFlag, transactionsSupportedFlag);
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
