package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionBase;
import de.galrivio.sopas.scl.ColaByteSettings;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IByteConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * A <tt>ColaByteConnection</tt> represents a connection to a Cola device via the byte connection of its settings.
 */
public final class ColaByteConnection extends ColaConnection<ColaByteSettings> {

  /**
   * <p>
   * Instantiates a new <tt>ColaByteConnection</tt> with the specified settings, description provider, condition and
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
  public ColaByteConnection(ColaByteSettings settings, DescriptionProvider provider,
      boolean evaluateConditions, boolean fireValueChangeOnRead) {
    this(settings, provider, new ConnectionFactory(), evaluateConditions, fireValueChangeOnRead);
  }

  /**
   * <p>
   * Instantiates a new <tt>ColaByteConnection</tt> with the specified settings, description provider, connection
   * factory, condition and value change flag.
   * </p>
   * 
   * @param settings
   *          The settings for this connection.
   * @param provider
   *          The {@link DescriptionProvider} that provides the description for this connection.
   * @param factory
   *          The {@link IConnectionFactory} passed to the base connection.
   * @param evaluateConditions
   *          <tt>true</tt> if conditions shall be evaluated, <tt>false</tt> otherwise.
   * @param fireValueChangeOnRead
   *          <tt>true</tt> if a value change shall be fired when reading, <tt>false</tt> otherwise.
   */
  ColaByteConnection(ColaByteSettings settings, DescriptionProvider provider,
      IConnectionFactory factory, boolean evaluateConditions, boolean fireValueChangeOnRead) {
    super(settings, provider, factory, evaluateConditions, fireValueChangeOnRead);
  }

  /** {@inheritDoc} */
  @Override
  protected ConnectInfo createConnectInfo() {
    Map<String, Object> settings = new HashMap<String, Object>(super.createConnectInfo());
    settings.put("COMMSERVER_VARIANT", "TCP");
    return new ConnectInfo(settings);
  }

  /** {@inheritDoc} */
  @Override
  protected IPacketConnection createPacketConnection(final ConnectInfo info) {
    return new PacketConnection();
  }

  /** {@inheritDoc} */
  @Override
  protected String createDisplayInfo() {
    return "ByteConnection";
  }

  /**
   * 
   * A <tt>PacketConnection</tt> represents a connection to a Cola device that handles the communication with the Cola
   * device via {@link de.galrivio.sopas.scl.IByteConnection}.
   */
  private final class PacketConnection extends PacketConnectionBase {

    /**
     * The internal listener to receive packets.
     */
    private final ByteConnectionListener m_byteConnectionListener = new ByteConnectionListener();

    /** {@inheritDoc} */
    @Override
    public void connect() throws IOException {
      ColaByteConnection.this.getSettings().getByteConnection().connect(m_byteConnectionListener);
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect() throws IOException {
      ColaByteConnection.this.getSettings().getByteConnection().disconnect();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConnected() {
      return ColaByteConnection.this.getSettings().getByteConnection().isConnected();
    }

    /** {@inheritDoc} */
    @Override
    public void sendPacket(ByteBuffer content) throws IOException {
      ColaByteConnection.this.getSettings().getByteConnection().send(content);
    }

    /**
     * 
     * A <tt>ByteConnectionListener</tt> receives packets from the connected Cola device.
     */
    private final class ByteConnectionListener implements IByteConnectionListener {

      /** {@inheritDoc} */
      @Override
      public void receive(ByteBuffer content) {
        getConnectionListenerSupport().receivingPacket(content);
      }
    }
  }
}
