package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionBase;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IByteConnectionListener;
import de.galrivio.sopas.scl.cola2.Cola2ByteSettings;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashMap;

/**
 * A CoLa2 over TCP connection.
 */
public final class Cola2ByteConnection extends Cola2Connection<Cola2ByteSettings> {

  /**
   * {@inheritDoc}
   */
  @Override
  protected ConnectInfo createConnectInfo() {
    // Copies the base entries into a mutable map. The put below replaces any COMMSERVER_VARIANT
    // that the base class set.
    final HashMap<String, Object> connectInfo = new HashMap<String, Object>(super.createConnectInfo());
    connectInfo.put("COMMSERVER_VARIANT", "TCP");
    return new ConnectInfo(connectInfo);
  }

  /**
   * Standard constructor.
   * @param settings The connection settings.
   * @param descriptionProvider The description provider.
   * @param evaluateConditions Shall conditions be evaluated?
   * @param fireValueChangeOnRead Shall a value change be fired when reading?
   */
  public Cola2ByteConnection(final Cola2ByteSettings settings,
    final DescriptionProvider descriptionProvider,
    final boolean evaluateConditions,
    final boolean fireValueChangeOnRead) {
    // Uses a fresh default factory. The package-private constructor lets a different factory be
    // passed in.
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
  Cola2ByteConnection(final Cola2ByteSettings settings,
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
  protected IPacketConnection createPacketConnection(final ConnectInfo connectInfo) {
    // The connect info is ignored. The packet connection is backed by the byte connection from the
    // settings, not by the connection factory.
    return new PacketConnection();
  }

  /**
   * A packet connection implementation on top of the configured byte connection.
   */
  private final class PacketConnection extends PacketConnectionBase {
    /**
     * There is one listener per packet connection, so the same object is handed over on every
     * connect.
     */
    private final ByteConnectionListener m_byteConnectionListener = new ByteConnectionListener();
    private final class ByteConnectionListener implements IByteConnectionListener {
      /**
       * {@inheritDoc}
       */
      @Override
      public void receive(final ByteBuffer receivedBytes) {
        // Received bytes are forwarded unchanged as a packet; no framing is done at this level.
        getConnectionListenerSupport().receivingPacket(receivedBytes);
      }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void connect() throws IOException {
      // Every method resolves the byte connection through the settings at call time instead of
      // holding a reference to it.
      getSettings().getByteConnection().connect(m_byteConnectionListener);
    };
    /**
     * {@inheritDoc}
     */
    @Override
    public void disconnect() throws IOException {
      getSettings().getByteConnection().disconnect();
    };
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isConnected() {
      return getSettings().getByteConnection().isConnected();
    };
    /**
     * {@inheritDoc}
     */
    @Override
    public void sendPacket(final ByteBuffer bytes) throws IOException {
      getSettings().getByteConnection().send(bytes);
    };
  }
}
