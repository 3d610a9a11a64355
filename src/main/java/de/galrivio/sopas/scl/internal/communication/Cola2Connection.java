/*
 * Runs CoLa2 for the device API over one master telegram connection that every attached device
 * shares. connect() builds that master connection from createConnectInfo() and the subclass's
 * createPacketConnection(), then connects each registered device. connectDevice() gives a device
 * its own telegram connection on top of the master connection and its own SCLCoLa2Services server
 * with a NAPI4 translator. For a remote device it first obtains a hub address by a join-network
 * request sent through the root device, and caches that address in m_hubAddress. Timeouts come
 * only from the settings: a fixed provider is installed in the constructor, and later calls to
 * replace it throw.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.Napi4Cola2Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.SessionObserver;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.internal.ICola2DeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.Cola2StandardBlockDescription;
import de.galrivio.sopas.scl.internal.devicedescription.JoinNetworkDescription;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * CoLa2 connection implementation.
 * @see IConnection
 */
abstract class Cola2Connection<S extends Cola2Settings> extends AbstractCola2Connection<S> {
    
    private final static Logger LOG = Logger.getLogger(Cola2Connection.class.getName());

	/**
	 * Timeout in milliseconds passed to the root device's joinNetwork call in getRemoteAddress.
	 */
	private static final int JOIN_NETWORK_TIMEOUT = 5000;

  /**
   * Null while offline or after a failed connect; every device's telegram connection is built on
   * top of it.
   */
  private ITelegramConnection m_masterConnection;
  private final IConnectionFactory m_connectionFactory;

  private SessionObserver m_sessionObserver;
  
   /**
    * Caches hub addresses by remote path. An entry is removed when a device on that path is
    * disconnected, and the whole map is cleared on disconnect or clearHubaddresses, so the next
    * connectDevice joins the network again.
    */
   private Map<RemotePath, Long> m_hubAddress = new HashMap<RemotePath, Long>();

  /**
   * Standard constructor.
   * @param settings The connection settings.
   * @param descriptionProvider The description provider.
   * @param connectionFactory The connection factory.
   * @param evaluateConditions Shall conditions be evaluated?
   * @param fireValueChangeOnRead Shall a value change be fired when reading?
   */
  Cola2Connection(final S settings,
                  final DescriptionProvider descriptionProvider,
                  final IConnectionFactory connectionFactory,
                  final boolean evaluateConditions,
                  final boolean fireValueChangeOnRead) {
      super(settings, descriptionProvider,
              evaluateConditions, fireValueChangeOnRead);
      
      // The settings timeout is in seconds and is turned into milliseconds here, for example 5
      // becomes 5000.
      final int l_cola2timeout = settings.getTimeout() * 1000;
      // Calls the superclass setter directly because this class's own setTimeoutProvider always
      // throws. Every callback returns the same value and ignores its arguments, including
      // defaultValue.
      super.setTimeoutProvider(new TimeoutProvider() {         
             
          @Override
          public int getMethodExecutionTimeout(IDADevice device, String name, IDANode value, int defaultValue) {
              return l_cola2timeout;
          }

          @Override
          public int getReadVariableTimeout(IDADevice device, String name, int defaultValue) {
              return l_cola2timeout;
          }

          @Override
          public int getMethodResponseTimeout(IDADevice device, String name, IDANode value, int defaultValue) {
              return l_cola2timeout;
          }

          @Override
          public int getWriteVariableTimeout(IDADevice device, String name, IDANode value, int defaultValue) {
              return l_cola2timeout;
          }

          @Override
          public int getSetEventStateTimeout(IDADevice device, String name, int defaultValue) {
              return l_cola2timeout;
          }

          @Override
          public int getMethodExecutionTimeout(IDADevice device, String name, IDANode value, int defaultValue, int progressIntervalMS) {
              return l_cola2timeout;
          }

          @Override
          public int getAsyncPollingTimeout(IDADevice device, int defaultValue) {
              return l_cola2timeout;
          }

          @Override
          public int getTerminateMethodTimeout(IDADevice device, String name, int defaultValue) {
              return l_cola2timeout;
          }
          
      });
      m_connectionFactory = connectionFactory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void reconnect(final IDADevice device) throws IOException {
    // The device is disconnected and removed, then connected again and added back, and refresh is
    // restarted.
    final AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;
    disconnectDevice(deviceImpl, false);
    getRegisteredDevices().remove(device);
    connectDevice(deviceImpl);
    getRegisteredDevices().add(deviceImpl);
    startRefresh();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void connect() throws IOException {
    // Records only the devices connected so far, so a failure part way through rolls back just
    // those.
    final Collection<AbstractDeviceImpl> connectedDevices = new ArrayList<AbstractDeviceImpl>();
    setState(State.GOING_ONLINE);

    try {
      // The order matters: the connect info feeds both the packet connection and the telegram
      // connection, and the master connection must be open before any device is connected on top
      // of it.
      final ConnectInfo connectInfo = createConnectInfo();
      final IPacketConnection packetConnection = createPacketConnection(connectInfo);
      m_masterConnection = m_connectionFactory.createTelegramConnection(packetConnection, connectInfo);
      m_masterConnection.connect();

      for (final AbstractDeviceImpl device : getRegisteredDevices()) {
        // The device's old server is dropped before it is connected again, and the device stays
        // registered.
        disconnectDeviceWithoutDeregister(device, true);
        connectDevice(device);
        connectedDevices.add(device);
      }

      startRefresh();

      setState(State.ONLINE);
    } catch (final IOException e) {
      // The rollback sets OFFLINE, disconnects the devices already connected and closes the master
      // connection. A second failure is attached as suppressed to the first, and the original
      // IOException is rethrown.
      setState(State.OFFLINE);
      for (final AbstractDeviceImpl device : connectedDevices) {
        disconnectDevice(device, true);
      }
      if (m_masterConnection != null) {
        try {
          m_masterConnection.disconnect();
        } catch (final Exception suppressed) {
          e.addSuppressed(suppressed);
        } finally {
          m_masterConnection = null;
        }
      }
      throw e;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void disconnect() throws IOException {
    disconnect(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void disconnect(final boolean force) throws IOException {
    // The finally block always sets OFFLINE and clears the hub cache, even when disconnecting a
    // device or the master connection throws.
    setState(State.GOING_OFFLINE);
    try {
      stopRefresh();

      for (final AbstractDeviceImpl device : getRegisteredDevices()) {
        disconnectDeviceWithoutDeregister(device, force);
      }

      if (m_masterConnection != null) {
        m_masterConnection.disconnect();
        m_masterConnection = null;
      }
    } finally {
        setState(State.OFFLINE);
        m_hubAddress.clear();
    }
  }
  
  @Override
  public void clearHubaddresses() {
      m_hubAddress.clear();
  }

  /**
   * Connect to a device.
   * @param device The device to connect.
   * @throws IOException When the connection failed.
   */
  @Override
  protected final void connectDevice(final AbstractDeviceImpl device) throws IOException {
    // Only Cola2DeviceImpl devices are accepted, because the cast to ICola2DeviceContext and the
    // join-network call rely on that type.
    Assert.evalAssertion(device instanceof Cola2DeviceImpl);
    final Cola2DeviceImpl cola2Device = (Cola2DeviceImpl) device;
    
    List<Long> address = new ArrayList<Long>();
    List<RemotePath> remotePaths = ((ICola2DeviceContext)cola2Device.getContext()).getRemotePath();

    // A null list is treated as empty: no join takes place and the address list stays empty, which
    // marks a local device.
    if(remotePaths == null){
      remotePaths = new ArrayList<RemotePath>();
    }
    
    // Resolve the hub address of each remote path, joining the network via the root device if unknown
    for(RemotePath remotePath: remotePaths){
      try {
        // On a cache miss the hub address is obtained through the root device and cached, and then
        // the root device is force-disconnected.
        if(!m_hubAddress.containsKey(remotePath)){
          IDADevice rootDevice = getRootDevice();
          Assert.evalAssertion(rootDevice instanceof Cola2DeviceImpl);
          
          long remoteAddress = getRemoteAddress(cola2Device, remotePath, rootDevice);
          m_hubAddress.put(remotePath, remoteAddress);
          address.add(remoteAddress);
          
          System.out.println("Connectiong to Hub Device with Address: " + remoteAddress);
          disconnectDevice((Cola2DeviceImpl) rootDevice, true);
          continue;
       } else{
         address.add(m_hubAddress.get(remotePath));
       }
        break;
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
  } catch (DAInvalidTypeException e) {
      e.printStackTrace();
      throw new IOException(e);
  } catch (DAInvalidValueException e) {
      e.printStackTrace();
      throw new IOException(e);
  } catch (DAInvalidPathException e) {
      e.printStackTrace();
      throw new IOException(e);
  } catch (SerializerException e) {
      e.printStackTrace();
      throw new IOException(e);
  } catch (DAConnectionException e) {
      e.printStackTrace();
      throw new IOException(e);
  } catch (DAException e) {
      e.printStackTrace();
      throw new IOException(e);
  }
    }
      // Opens the master connection on demand; connect() in turn connects every registered device
      // before control returns here.
      if (m_masterConnection == null) {
              connect();
      }
      // Each device gets its own telegram connection over the shared master connection, built from
      // its remote paths.
      final ITelegramConnection telegramConnection = m_connectionFactory.createCola2TelegramConnection(m_masterConnection, remotePaths);
    	   int connectionTimeout = getSettings().getTimeout();
    	   // With hub addresses present, the timeout is capped at 30 s: a setting of 45 becomes 30
    	   // with a warning, while 20 stays 20. Local devices keep the configured value.
    	   if (!address.isEmpty()){
    		   if (getSettings().getTimeout() > 30){
    		   LOG.warning("Timeout for remote connections cannot be above 30s. Will set to 30s instead of " + getSettings().getTimeout() + "s");
    		   connectionTimeout = 30;
    		   } else {
    		   connectionTimeout = getSettings().getTimeout();
    		   }
    	   }
    	   // The timeout is passed in seconds, unlike the milliseconds the timeout provider
    	   // returns; the address list is empty for a local device.
    	   SCLCoLa2Services server = new SCLCoLa2Services(getSettings().getColaAddressingMode(),
                                                          getSettings().getClientID(),
    			                                        		     connectionTimeout,
                                                          m_sessionObserver,
                                                          address);

      final Napi4TranslatorBase translator = new Napi4Cola2Translator();
      // The translator and the server are linked both ways: the translator gets the server, and
      // the server connects with the translator's client.
      translator.setServer(server);
      server.connect(telegramConnection, translator.getClient());
     

      connectDevice0(device, translator);
      // The server is stored in the context so that internalDisconnectDevice can find it and
      // disconnect it later.
      device.getContext().setNapiServer(server);      
  }

  public ITelegramConnection getMasterConnection(){
      return m_masterConnection;
  }
  
    private long getRemoteAddress(AbstractDeviceImpl device, RemotePath remotePath, IDADevice rootDevice)
            throws DAException, DAInvalidTypeException, DAInvalidValueException, 
            DAInvalidPathException, SerializerException, DAConnectionException {

        
            final NodeFactory nodeFactory = new NodeFactory();
            // Fills the join-network request with the path's high port ID word and a scanID array
            // sized to the path's address bytes.
            IDANode node = nodeFactory.createNode(JoinNetworkDescription.getDescription());
            
            node.getChild("portIDHighword").setNumber(remotePath.getPortIDHighWord());
            IDANode scanIDNode = node.getChild("scanID");
            scanIDNode.setArrayLength(remotePath.getAddress().length);
            final ArrayHelper arrayHelper = new ArrayHelper();
            arrayHelper.setArrayValue(remotePath.getAddress(), scanIDNode, 0, remotePath.getAddress().length);
            
            ByteBuffer input = new ByteBuffer();
            // The request is encoded with the device's own serializer, so it follows that device's
            // byte order.
            device.getContext().getSerializer().serialize(node, input, JoinNetworkDescription.getDescription());
            
            // The request is sent by the already connected root device and waits up to
            // JOIN_NETWORK_TIMEOUT ms.
            ByteBuffer answerBytes = ((Cola2DeviceImpl)rootDevice).joinNetwork(input, JOIN_NETWORK_TIMEOUT);
            
            // An empty answer counts as a failed join.
            if(answerBytes.getSize() < 1){
               throw new DAConnectionException("Join Network failed.");
            }
            
            // The answer is decoded as one unsigned 32-bit value.
            final BasicTypeType type = new BasicTypeType.Builder(new UDIntType.Builder().build()).name("answer").build();
            
            IDANode answerNode = nodeFactory.createNode(type);
            device.getContext().getSerializer().deserialize(answerBytes, answerNode, type);

            long number = answerNode.getNumber().longValue();
            
            // The code treats the all-ones value 0xFFFFFFFF as a failed join rather than as an
            // address.
            if(number == 0xFFFF_FFFFL){
                throw new DAConnectionException("Join Network failed.");
            }
            System.out.println("Got new address: " + number);
            
            return number;
    }

  @Override
  protected void disconnectDevice(final AbstractDeviceImpl device, final boolean force) {
    super.disconnectDevice(device, force);
  }

  @Override
  protected void disconnectDeviceWithoutDeregister(final AbstractDeviceImpl device, final boolean force) {
    // Cached hub addresses and the device's server are released first, then the superclass
    // completes the disconnect.
    internalDisconnectDevice(device, force);
    super.disconnectDeviceWithoutDeregister(device, force);
  }

  private void internalDisconnectDevice(final AbstractDeviceImpl device, final boolean force) {
    final ICola2DeviceContext context = (ICola2DeviceContext) device.getContext();
    // Removing the device's paths from the cache forces a fresh join the next time a device on the
    // same path connects.
    if (context.getRemotePath() != null) {
      for(RemotePath remotePath: context.getRemotePath()){
        m_hubAddress.remove(remotePath);  
      }
    }
    
    final SCLCoLa2Services server = (SCLCoLa2Services) context.getNapiServer();
    // The server is null for a device that never finished connectDevice, so nothing is
    // disconnected then.
    if (server != null) {
      server.disconnect(force);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected final IByteArrayTransformer createTransformer() {
    // The byte order from the settings selects the CoLa B transformer; an order without a case
    // throws IllegalStateException.
    switch (getSettings().getByteOrder()) {
      case BIG_ENDIAN: return new TransformerFactory().createColaBTransformer();
      case LITTLE_ENDIAN: return new TransformerFactory().createLittleEndianColaBTransformer();
    }
    throw new IllegalStateException();
  };

  /**
   * {@inheritDoc}
   */
  @Override
  protected ConnectInfo createConnectInfo() {
    final HashMap<String, Object> connectInfo = new HashMap<String, Object>(super.createConnectInfo());
    // The addressing mode is stored under its name; a mode without a case throws
    // IllegalArgumentException.
    switch (getSettings().getColaAddressingMode()) {
      case BY_INDEX:
        connectInfo.put("ADDRESSING_MODE", AddressingMode.BY_INDEX.getName());
        break;
      case BY_NAME:
        connectInfo.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
        break;
      default:
        throw new IllegalArgumentException();
    }
    connectInfo.put("COLA_PROTOCOL", CoLaProtocol.COLA_2.getName());

    // The byte order is stored as its enum name; an order without a case leaves BYTE_ORDER unset.
    switch (getSettings().getByteOrder()) {
      case BIG_ENDIAN: connectInfo.put("BYTE_ORDER", ByteOrder.BIG_ENDIAN.name()); break;
      case LITTLE_ENDIAN: connectInfo.put("BYTE_ORDER", ByteOrder.LITTLE_ENDIAN.name()); break;
    }

    return new ConnectInfo(connectInfo);
  }

  /**
   * Return the connection factory.
   * @return The connection factory.
   */
  protected final IConnectionFactory getConnectionFactory() {
    return m_connectionFactory;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setSessionObserver(final SessionObserver sessionObserver) {
    m_sessionObserver = sessionObserver;
  }

  /**
   * Always fails: a timeout provider is not allowed in the CoLa-2 protocol.
   */
  @Override
  public void setTimeoutProvider(TimeoutProvider timeoutProvider) {
      // This keeps the fixed provider installed in the constructor in place for the life of the
      // connection.
      throw new IllegalArgumentException("A timeout provider is not allowed in the CoLa-2 protocol.");
  }
  
    @Override
    public IDADevice getDevice(List<RemotePath> remotePaths) throws IOException {
    // Lists with more than one path are refused, so every device has at most one hop.
    if (remotePaths != null && remotePaths.size() > 1){
    	throw new UnsupportedOperationException("Only one hop is supported in the moment.");
    }
    // A registered device is reused when its path list is equal to the one given; null matches
    // null.
    for (AbstractDeviceImpl device : m_registeredDevices){
    	if (Objects.equals(((ICola2DeviceContext)device.getContext()).getRemotePath(), remotePaths)){
    		return device;
    	}
    }
    // A shell device with the standard block description is connected first so that SDDUploader
    // can read the real description from the device.
    final IDeviceInfo deviceInfo = getDeviceInfo(remotePaths);
    final  Cola2DeviceImpl shellDevice = createDevice(remotePaths, Cola2StandardBlockDescription.getInstance(), deviceInfo);
    final Cola2DeviceImpl result;
    try {
      connectDevice(shellDevice);
      result = createDevice(remotePaths,
          m_descriptionProvider.getDescription(deviceInfo, new SDDUploader(shellDevice)), deviceInfo);
      m_registeredDevices.add(result);
    } finally {
      disconnectDevice(shellDevice, true);
    }
    // When online, the new device is connected at once; otherwise it is connected on the next
    // connect().
    if (getState() == State.ONLINE) {
      connectDevice(result);
      startRefresh();
    }
    return result;
  }

  /**
   * Subclasses supply the transport-specific packet connection that connect() wraps in the master
   * telegram connection.
   */
  protected abstract IPacketConnection createPacketConnection(final ConnectInfo connectInfo);
}
