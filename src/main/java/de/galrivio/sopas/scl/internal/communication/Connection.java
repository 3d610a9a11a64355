/*
 * Base for CoLa connections: it keeps the set of registered devices and, for each connected
 * device, a message queue, a transaction pool and an optional async polling worker, all keyed by
 * the device object. getDevice first looks the address up in the registered set; otherwise it
 * reads the device info and the description through temporary devices built on the standard block
 * description, registers the real device, and connects it only while the connection is ONLINE.
 * Observer, interceptor, timeout provider and cache factory are stored here and pushed into each
 * registered device context, and new contexts receive them when created. Subclasses supply the
 * byte transformer and connectDevice. setState is the only writer of the state; it notifies the
 * observer and then the listeners.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.DuplexMode;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.ConnectionInterceptor;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IColaConnection;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.ColaDeviceContext;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.ListenerSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Basisklasse für Verbindungen. Spezialisierte Verbindungen zu bestimmten Verbindungsarten sind von
 * dieser Klasse abgeleitet. Die Ableitungen erben damit die Eigenschaft {@link IColaConnection} zu sein, von denen jeder Instanz eine
 * bestimmte CoLa-Variante entspricht.
 * 
 * @param <S>
 *            der Verbindungs Konfigurationstyp
 */
public abstract class Connection<S extends Settings> implements IColaConnection
{

  /**
   * Sent as the BUSY_TIMEOUT argument of the ConnectInfo, and only in half duplex mode.
   */
  private static final String BUSY_TIMEOUT = "1000";
  private final static Logger LOG = Logger.getLogger(Connection.class.getName());
  /**
   * 3,000,000 ns equals 3 ms; getDevice and both listDevices helpers spin for this long before
   * each device read.
   */
  private final static int BUSY_WAIT_IN_NANOS = 3000000; // 3ms: minimum delay when sending request

  /**
   * In half duplex mode every device's transaction pool uses this one lock manager, so
   * transactions of all devices on this connection serialize on it.
   */
  protected final ILockManager m_halfDuplexLockManager;
  /**
   * Devices returned by getDevice; linear scans of this set make repeated lookups return the same
   * instance.
   */
  protected final Set<AbstractDeviceImpl> m_registeredDevices;
  /**
   * Filled by connectDevice0 and emptied per device by disconnectDeviceWithoutDeregister.
   */
  protected final Map<AbstractDeviceImpl, MessageQueue> m_msgQueues;
  /**
   * Entries outlive connect and disconnect and are removed only by setEventPollingDisabled, so a
   * worker can be restarted after a reconnect.
   */
  protected final Map<AbstractDeviceImpl, AsyncPollingWorker> m_asyncPollingWorkers;

  private final S m_settings;
  private final StateChangedListenerSupport m_stateChangedListener;
  /**
   * Passed unchanged into every ColaDeviceContext created by createDevice.
   */
  private final boolean m_evaluateConditions;
  private final boolean m_fireValueChange;

  /**
   * Starts OFFLINE; only setState changes it, which also fires the notifications.
   */
  private State m_state;
  protected final DescriptionProvider m_descriptionProvider;
  protected ConnectionInterceptor m_connectionInterceptor;
  protected ConnectionObserver m_connectionObserver;
  protected TimeoutProvider m_timeoutProvider;
  protected CacheFactory m_cacheFactory;
  /**
   * Every TransactionPool built in connectDevice0 receives this factory.
   */
  protected IOrderFactory m_orderFactory;

  /**
   * Erzeugt eine neue Instanz
   * 
   * @param settings
   *            die Einstellungen für diese Verbindung
   * @param descriptionProvider
   *            der Lieferant für die SDD der Geräte
   * @param evaluateConditions
   *            indicator whether conditions shall be evaluated
   * @param fireValueChange
   *            indicator whether a value change shall be fired when reading
   */
  protected Connection(final S settings, final DescriptionProvider descriptionProvider, final boolean evaluateConditions,
      final boolean fireValueChange)
  {
    m_settings = settings;
    m_descriptionProvider = descriptionProvider;
    m_evaluateConditions = evaluateConditions;
    m_fireValueChange = fireValueChange;
    m_halfDuplexLockManager = new LockManager();
    // Synchronized wrappers, because polling workers, listeners and callers may reach these
    // collections from different threads.
    m_registeredDevices = Collections.synchronizedSet(new HashSet<AbstractDeviceImpl>());
    m_msgQueues = Collections.synchronizedMap(new HashMap<AbstractDeviceImpl, MessageQueue>());
    m_asyncPollingWorkers = Collections.synchronizedMap(new HashMap<AbstractDeviceImpl, AsyncPollingWorker>());
    m_stateChangedListener = new StateChangedListenerSupport();
    m_connectionObserver = null;
    m_timeoutProvider = null;
    m_cacheFactory = null;

    // Create the order factory that is used to send requests
    m_orderFactory = new OrderFactory();
    m_state = State.OFFLINE;
  }

  @Override
  public final List<IDeviceInfo> listDevices() throws IOException
  {
    // Defaults to a recursive scan starting at the root (empty hub path).
    return listDevices(true);
  }

  @Override
  public final List<IDeviceInfo> listDevices(final boolean recursive) throws IOException
  {
    return listDevices(Collections.<Integer>emptyList(), recursive);
  }

  @Override
  public final List<IDeviceInfo> listDevices(final List<Integer> hubPath) throws IOException
  {
    return listDevices(hubPath, true);
  }

  @Override
  public final List<IDeviceInfo> listDevices(final List<Integer> hubPath, final boolean recursive) throws IOException
  {
    // Devices that fail to answer are logged and skipped by the helper, so the result may be
    // partial, or empty if the root itself fails; the list is then sorted with
    // DeviceInfoComparator.
    final List<IDeviceInfo> res = new ArrayList<IDeviceInfo>();
    listDevices(res, hubPath, recursive);
    Collections.sort(res, new DeviceInfoComparator());
    return res;
  }

  @Override
  public List<IDeviceInfo> listDevices(final List<Integer> hubPath, final boolean recursive, IDADevice device) throws IOException
  {
    // Only the top-level read goes through the given device; its sub-devices are read by the
    // three-argument helper through temporary devices.
    final List<IDeviceInfo> res = new ArrayList<IDeviceInfo>();
    listDevices(res, hubPath, recursive, device);
    Collections.sort(res, new DeviceInfoComparator());
    return res;
  }

  @Override
  public final void setEventPollingEnabled(final IDADevice device, final int interval)
  {
    // Polling workers need the device context, so only AbstractDeviceImpl instances are accepted.
    if (!(device instanceof AbstractDeviceImpl))
    {
      throw new IllegalArgumentException("Device not supported.");
    }
    final AbstractDeviceImpl dev = ((AbstractDeviceImpl) device);
    // A device gets only one worker; a later call with another interval is ignored until polling
    // is disabled.
    if (!m_asyncPollingWorkers.containsKey(dev))
    {
      final AsyncPollingWorker apw = new AsyncPollingWorker(interval, dev, dev.getContext());
      m_asyncPollingWorkers.put(dev, apw);
      // When not ONLINE the worker is only stored; connectDevice0 starts it once the device is
      // connected.
      if (getState() == State.ONLINE)
      {
        apw.start();
        // inform observer if there is one
        if (m_connectionObserver != null)
        {
          // The observer receives the hub address as a list of integers.
          List<Integer> hubPath = Util.fromHubAddress(((IColaDeviceContext) dev.getContext()).getHubAddress());
          m_connectionObserver.reportAsyncPollingEnabled(hubPath, interval);
        }
      }
    }
  }

  @Override
  public final void setEventPollingDisabled(final IDADevice device)
  {
    if (!(device instanceof AbstractDeviceImpl))
    {
      throw new IllegalArgumentException("Device not supported.");
    }
    final AbstractDeviceImpl dev = ((AbstractDeviceImpl) device);
    // Removing the entry also means setDeviceOnline and connectDevice0 will no longer touch this
    // worker.
    final AsyncPollingWorker apw = m_asyncPollingWorkers.remove(dev);
    if (apw != null)
    {
      // While offline the removed worker is dropped without calling stop.
      if (getState() == State.ONLINE)
      {
        apw.stop();
        // inform observer if there is one
        if (m_connectionObserver != null)
        {
          List<Integer> hubPath = Util.fromHubAddress(((IColaDeviceContext) dev.getContext()).getHubAddress());
          // Disabling reports an empty error list.
          m_connectionObserver.reportAsyncPollingDisabled(hubPath, Collections.<DAException>emptyList());
        }
      }
    }
  }

  @Override
  public final ConnectionObserver getConnectionObserver()
  {
    return m_connectionObserver;
  }

  @Override
  public final ConnectionInterceptor getConnectionInterceptor()
  {
    return m_connectionInterceptor;
  }

  @Override
  public final void setConnectionObserver(final ConnectionObserver connectionObserver)
  {
    // reset a previous registered observer
    if (m_connectionObserver != null)
    {
      // Detaches the previous observer from this connection before the field is overwritten.
      m_connectionObserver.setConnection(null);
    }

    m_connectionObserver = connectionObserver;

    // give the new observer the connection instance
    if (connectionObserver != null)
    {
      connectionObserver.setConnection(this);
    }

    // "re-init" all devices
    for (final AbstractDeviceImpl device : m_registeredDevices)
    {
      // Already registered devices get the new observer here; devices created later get it in
      // createDevice.
      device.getContext().setConnectionObserver(connectionObserver);
    }
  }

  @Override
  public final void setConnectionInterceptor(final ConnectionInterceptor connectionInterceptor)
  {
    m_connectionInterceptor = connectionInterceptor;
    // Same propagation as for the observer, but no setConnection handshake is done.
    for (final AbstractDeviceImpl device : m_registeredDevices)
    {
      device.getContext().setConnectionInterceptor(connectionInterceptor);
    }
  }

  @Override
  public void setTimeoutProvider(final TimeoutProvider timeoutProvider)
  {
    m_timeoutProvider = timeoutProvider;
    for (final AbstractDeviceImpl device : m_registeredDevices)
    {
      device.getContext().setTimeoutProvider(timeoutProvider);
    }
  }

  @Override
  public void setCacheFactory(CacheFactory cacheFactory)
  {
    m_cacheFactory = cacheFactory;
    for (final AbstractDeviceImpl device : m_registeredDevices)
    {
      // Passes the field rather than the parameter; both hold the same reference at this point.
      device.getContext().setCacheFactory(m_cacheFactory);
    }
  }

  @Override
  public IDADevice getRootDevice() throws IOException
  {
    // An empty hub path maps to HubAddress.ROOT_ADDRESS in toHubAddress.
    return getDevice(Collections.<Integer>emptyList());
  }

  @Override
  public final State getState()
  {
    return m_state;
  }

  @Override
  public IDADevice getDevice(final List<Integer> hubPath) throws IOException
  {
    return getDevice(toHubAddress(hubPath));
  }

  public IDADevice getDevice(final HubAddress hubAddress) throws IOException
  {
    // Reuses an already registered device with an equal hub address, so no communication happens
    // in that case.
    for (final AbstractDeviceImpl d : m_registeredDevices)
    {
      if (((IColaDeviceContext) d.getContext()).getHubAddress().equals(hubAddress))
      {
        return d;
      }
    }

    // Opens and closes its own temporary device. If nothing is registered yet, that disconnect
    // also shuts the whole connection.
    final IDeviceInfo info = getDeviceInfo(hubAddress);
    // This bootstrap device only knows the standard block, which is enough to connect and upload
    // the device description.
    final DeviceImpl device = createDevice(hubAddress, getStandardBlockDescription(), info);

    // Spins on System.nanoTime instead of sleeping, keeping at least 3 ms between the info read
    // and the next request.
    final long startTime = System.nanoTime();
    // busy wait at least 3ms before the next request
    while (System.nanoTime() - startTime < BUSY_WAIT_IN_NANOS)
    {
      // do nothing
    }
    final DeviceImpl real;
    try
    {
      connectDevice(device);
      // The description provider may fetch the SDD through an SDDUploader running over the
      // bootstrap device.
      final IDeviceDescription odd = m_descriptionProvider.getDescription(info, new SDDUploader(device));
      real = createDevice(hubAddress, odd, info);
      // The real device is registered before the finally block, so the set is not empty when the
      // bootstrap device is disconnected and the whole connection stays up.
      m_registeredDevices.add(real);
    }
    finally
    {
      // Releases the bootstrap device's queue and transaction pool even when the description could
      // not be obtained.
      disconnectDevice(device);
    }
    // While offline the device is returned registered but not connected.
    if (getState() == State.ONLINE)
    {
      connectDevice(real);
      // Restarts the refresh controllers of all registered devices, not only of the new one.
      startRefresh();
    }
    return real;
  }

  private DeviceImpl createDevice(final HubAddress hubAddress, final IDeviceDescription deviceDescription, final IDeviceInfo deviceInfo)
  {
    // Each device gets its own transformer, serializer and node factory, so no serializer state is
    // shared between devices.
    final IByteArrayTransformer transformer = createTransformer();
    final Serializer serializer = new Serializer(transformer);
    final NodeFactory nodeFactory = new NodeFactory();
    final IDeviceContext context = new ColaDeviceContext(deviceDescription, deviceInfo, serializer, Connection.this, nodeFactory, hubAddress,
        getEvaluateConditions(), getFireValueChangeOnRead());

    // set the available connection observer, timeout provider and cache factory
    context.setConnectionObserver(m_connectionObserver);
    // Copies the current provider and cache factory; later setter calls update the context again
    // through the registered-device loops.
    context.setTimeoutProvider(m_timeoutProvider);
    context.setCacheFactory(m_cacheFactory);
    return new DeviceImpl(context);
  }

  /**
   * Supplies the byte transformer that the per-device Serializer is built on.
   */
  protected abstract IByteArrayTransformer createTransformer();

  /**
   * Order matters: the queue is started and stored before the transaction pool that uses it is
   * installed, and polling starts only after the pool exists.
   */
  protected void connectDevice0(final AbstractDeviceImpl device, final Napi4TranslatorBase translator)
  {
    final MessageQueue mq = new MessageQueue(translator);
    mq.start();
    m_msgQueues.put(device, mq);

    final ILockManager lockManager;
    // Full duplex gives each device its own lock manager; half duplex uses the shared
    // m_halfDuplexLockManager.
    switch (getSettings().toColaVariant().getDuplexMode())
    {
      case FULL_DUPLEX:
        lockManager = new LockManager();
        break;
      case HALF_DUPLEX:
        lockManager = m_halfDuplexLockManager;
        break;
      default:
        // Any other duplex mode is rejected and no transaction pool is installed, though the queue
        // started above stays in m_msgQueues.
        throw new IllegalStateException();
    }
    final TransactionPool pool = new TransactionPool(m_orderFactory, lockManager, mq, device.getAccessModehelper());
    device.getContext().setTransactionPool(pool);
    // Starts a worker that setEventPollingEnabled registered while the connection was offline.
    final AsyncPollingWorker apw = m_asyncPollingWorkers.get(device);

    if (apw != null)
    {
      apw.start();
    }
  }

  @Override
  public void disconnectDevice(final IDADevice device)
  {
    if (!(device instanceof AbstractDeviceImpl))
    {
      throw new IllegalArgumentException("Device must be a DeviceImpl");
    }
    final AbstractDeviceImpl dev = (AbstractDeviceImpl) device;
    // Queue and polling are stopped first, then the device is deregistered; deregistering an
    // unregistered temporary device has no effect on the set.
    disconnectDeviceWithoutDeregister(dev);
    // remove the device from the registered devices
    getRegisteredDevices().remove(dev);
    // disconnect the complete connection when no registered device is left
    if (getRegisteredDevices().isEmpty())
    {
      // A failure of the full disconnect is only logged, so this method never throws IOException.
      try
      {
        LOG.fine("No registered devices found. Disconnecting the complete connection");
        disconnect();
      }
      catch (final IOException e)
      {
        LOG.severe("Problems disconnecting the complete connection: " + e.getMessage());
      }
    }

  }

  /*
   * Disconnects the device without removing it from the registered devices.
   */
  protected void disconnectDeviceWithoutDeregister(final AbstractDeviceImpl device)
  {
    // The worker is stopped but stays in the map, so connectDevice0 can restart it on reconnect.
    final AsyncPollingWorker apw = m_asyncPollingWorkers.get(device);
    if (apw != null)
    {
      apw.stop();
    }
    // The context loses its pool before the queue behind it is stopped.
    device.getContext().setTransactionPool(null);
    // A device that was never connected has no queue, so only the pool reset happens.
    final MessageQueue mq = m_msgQueues.get(device);
    if (mq != null)
    {
      mq.stop();
      m_msgQueues.remove(device);
    }
  }

  protected final S getSettings()
  {
    return m_settings;
  }

  protected final boolean getEvaluateConditions()
  {
    return m_evaluateConditions;
  }

  protected final boolean getFireValueChangeOnRead()
  {
    return m_fireValueChange;
  }

  /**
   * State changes are not deduplicated; setting the same state again notifies everyone again, with
   * equal old and new values.
   */
  protected final void setState(final State newState)
  {
    final State oldState = m_state;
    m_state = newState;

    // inform observers
    final ConnectionObserver observer = m_connectionObserver;
    if (observer != null)
    {
      observer.reportStateChanged(newState);
    }
    m_stateChangedListener.stateChanged(oldState, newState);
  }

  /**
   * The first DAException ends the loop wrapped in an IOException; later devices are then not
   * started.
   */
  protected final void startRefresh() throws IOException
  {
    for (final AbstractDeviceImpl device : m_registeredDevices)
    {
      try
      {
        device.getContext().getRefreshController().start();
      }
      catch (final DAException e)
      {
        throw new IOException(e);
      }
    }
  }

  /**
   * Same abort-on-first-failure behaviour as startRefresh.
   */
  protected final void stopRefresh() throws IOException
  {
    for (final AbstractDeviceImpl device : m_registeredDevices)
    {
      try
      {
        device.getContext().getRefreshController().stop();
      }
      catch (final DAException e)
      {
        throw new IOException(e);
      }
    }
  }

  /**
   * ColaConnection instances expose this map through ConnectionUtil.getConnectInfo.
   */
  protected ConnectInfo createConnectInfo()
  {
    final Map<String, String> args = new HashMap<String, String>();
    // DUPLEX_MODE is always set; BUSY_TIMEOUT is added only for half duplex, and any other mode
    // throws.
    switch (getSettings().toColaVariant().getDuplexMode())
    {
      case FULL_DUPLEX:
        args.put("DUPLEX_MODE", DuplexMode.FULL.getName());
        break;
      case HALF_DUPLEX:
        args.put("DUPLEX_MODE", DuplexMode.HALF.getName());
        args.put("BUSY_TIMEOUT", BUSY_TIMEOUT);
        break;
      default:
        throw new IllegalArgumentException();
    }
    return new ConnectInfo(args);
  }

  protected final Collection<AbstractDeviceImpl> getRegisteredDevices()
  {
    // Returns the live set, not a copy; disconnectDevice deregisters through it.
    return m_registeredDevices;
  }

  @Override
  public IDeviceInfo getDeviceInfo(final HubAddress hubAddress) throws IOException
  {
    // No device info exists yet, so the context is created with null info.
    final DeviceImpl device = createDevice(hubAddress, getStandardBlockDescription(), null);
    try
    {
      connectDevice(device);
      final DeviceInfoReader reader = new DeviceInfoReader();
      return reader.readDeviceInfo(device, hubAddress);
    }
    finally
    {
      // If no device is registered, this disconnect also calls disconnect() for the whole
      // connection.
      disconnectDevice(device);
    }
  }

  /**
   * Overridable; getDevice, getDeviceInfo and checkConnection build their temporary devices from
   * it.
   */
  protected IDeviceDescription getStandardBlockDescription()
  {
    return StandardBlockDescription.getInstance();
  }

  @Override
  public IDeviceInfo getDeviceInfo(final IDADevice device, final HubAddress hubAddress) throws IOException
  {
    // we can cast here because we only have implementations of AbstractDeviceImpl
    AbstractDeviceImpl dev = (AbstractDeviceImpl) device;
    final DeviceInfoReader reader = new DeviceInfoReader();
    // Reads over the given device's existing connection, without creating a temporary device.
    return reader.readDeviceInfo(dev, hubAddress);
  }

  @Override
  public IDeviceInfo getDeviceInfo(final IDADevice device)
  {
    if (device instanceof AbstractDeviceImpl)
    {
      final AbstractDeviceImpl dev = (AbstractDeviceImpl) device;
      // Returns the info stored in the context without any I/O; a foreign device type yields null.
      return dev.getContext().getDeviceInfo();
    }
    else
    {
      return null;
    }
  }

  @Override
  public final DeviceIdent checkConnection(final HubAddress hubAddress) throws IOException
  {
    // store interceptor and observer temporary
    final ConnectionInterceptor interceptor = getConnectionInterceptor();
    final ConnectionObserver observer = getConnectionObserver();
    final AbstractDeviceImpl device = createDevice(hubAddress, getStandardBlockDescription(), null);
    try
    {
      connectDevice(device);
      setConnectionInterceptor(null);
      setConnectionObserver(null);
      // Expects a DeviceIdent variable with string children Name and Version.
      final IDANode rootNode = device.getVariable("DeviceIdent").read();
      return new DeviceIdent(rootNode.getChild("Name").getString(), rootNode.getChild("Version").getString());
    }
    catch (final DAInvalidTypeException e)
    {
      // All three DA exception types are rethrown as IOException with the original as cause.
      throw new IOException(e);
    }
    catch (final DAInvalidPathException e)
    {
      throw new IOException(e);
    }
    catch (final DAException e)
    {
      throw new IOException(e);
    }
    finally
    {
      // The temporary device is released before the saved interceptor and observer are restored.
      disconnectDevice(device);
      // restore again
      setConnectionInterceptor(interceptor);
      setConnectionObserver(observer);
    }
  }

  /**
   * Only the first registered device with an equal hub address is changed; an unknown address
   * throws IllegalArgumentException.
   */
  public final void setDeviceOnline(final List<Integer> hubPath, final boolean online)
  {
    final HubAddress hubAddress = toHubAddress(hubPath);

    for (final AbstractDeviceImpl d : m_registeredDevices)
    {
      if (((IColaDeviceContext) d.getContext()).getHubAddress().equals(hubAddress))
      {
        if (d.isOnline() != online)
        {
          d.setOnlineState(online);
          // A polling worker follows the online flag: started when the device goes online, stopped
          // when it goes offline.
          if (m_asyncPollingWorkers.containsKey(d))
          {
            final AsyncPollingWorker apw = m_asyncPollingWorkers.get(d);
            if (online)
            {
              apw.start();
              LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now reactivated");
            }
            else
            {
              apw.stop();
              LOG.log(Level.INFO, "AsyncPollingWorker was active, is now suspended");
            }
          }
        }
        else
        {
          // Setting the current state again changes nothing and is only logged.
          LOG.log(Level.INFO, "The online state of the device: " + d.toString() + " was already " + online + ", nothing changed,");
        }
        return;
      }
    }

    throw new IllegalArgumentException("No device with hubaddress " + hubAddress + " found. Is it registered already?");
  }

  /**
   * Matches by equals against registered devices; an unregistered device throws
   * IllegalArgumentException.
   */
  public final void setDeviceOnline(final IDADevice device, final boolean online)
  {
    for (final AbstractDeviceImpl d : m_registeredDevices)
    {
      if (d.equals(device))
      {
        if (d.isOnline() != online)
        {
          d.setOnlineState(online);
          // The map is keyed by AbstractDeviceImpl, yet looking up the IDADevice works because
          // containsKey and get rely on equals and hashCode.
          if (m_asyncPollingWorkers.containsKey(device))
          {
            if (online)
            {
              // reactivate the running AsyncPollingWorker
              m_asyncPollingWorkers.get(device).start();
              LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now reactivated");
            }
            else
            {
              m_asyncPollingWorkers.get(device).stop();
              LOG.log(Level.INFO, "AsyncPollingWorker was active, is now suspended");
            }
          }
        }
        else
        {
          LOG.log(Level.INFO, "The online state of the device: " + d.toString() + " was already " + online + ", nothing changed,");
        }
        return;
      }
    }
    throw new IllegalArgumentException("No device " + device + " in internal map found. Is it registered already?");
  }

  // helper method
  private void listDevices(final List<IDeviceInfo> devices, final List<Integer> hubPath, final boolean recursive) throws IOException
  {
    // Depth-first, parent before children. For a root with sub-devices 1 and 2, where 1 has 4, the
    // order is [], [1], [1,4], [2]. An IOException skips that device and its whole subtree.
    try
    {
      final long startTime = System.nanoTime();
      while (System.nanoTime() - startTime < BUSY_WAIT_IN_NANOS)
      {
        // we wait
      }

      final IDeviceInfo info = getDeviceInfo(toHubAddress(hubPath));
      devices.add(info);
      if (recursive)
      {
        for (final int address : info.getSubDevices())
        {
          // Each child gets a fresh copy of the path, so sibling paths never share a list.
          final List<Integer> newPath = new ArrayList<Integer>(hubPath);
          newPath.add(address);
          listDevices(devices, newPath, recursive);
        }
      }
    }
    catch (final IOException e)
    {
      LOG.log(Level.WARNING, "Can't read standard block for device " + hubPath);
    }
  }

  // helper method
  private void listDevices(final List<IDeviceInfo> devices, final List<Integer> hubPath, final boolean recursive, final IDADevice device)
  {
    // Same traversal as the helper above, but the top-level read goes through the given device.
    try
    {
      final long startTime = System.nanoTime();
      while (System.nanoTime() - startTime < BUSY_WAIT_IN_NANOS)
      {
        // we wait
      }

      final IDeviceInfo info = getDeviceInfo(device, toHubAddress(hubPath));
      devices.add(info);
      if (recursive)
      {
        for (final int address : info.getSubDevices())
        {
          final List<Integer> newPath = new ArrayList<Integer>(hubPath);
          newPath.add(address);
          // Recursion switches to the three-argument helper, so children are read through
          // temporary devices at their own hub addresses.
          listDevices(devices, newPath, recursive);
        }
      }
    }
    catch (final IOException e)
    {
      LOG.log(Level.WARNING, "Can't read standard block for device " + hubPath);
    }
  }

  /**
   * For example, [2, 5] becomes HubAddress.create(0, {2, 5}); a null element throws
   * NullPointerException when unboxed.
   */
  protected static final HubAddress toHubAddress(final List<Integer> hubPath)
  {
    if (hubPath.isEmpty())
    {
      return HubAddress.ROOT_ADDRESS;
    }
    final int path[] = new int[hubPath.size()];
    for (int i = 0; i < path.length; i++)
    {
      path[i] = hubPath.get(i);
    }
    return HubAddress.create(0, path);
  }

  @Override
  public void addStateChangedListener(final IConnectionStateListener listener)
  {
    m_stateChangedListener.addListener(listener);
  }

  @Override
  public void removeStateChangedListener(final IConnectionStateListener listener)
  {
    m_stateChangedListener.removeListener(listener);
  }

  @Override
  public String toString()
  {
    // Prints the simple class name followed by the settings' toString in brackets.
    return getClass().getSimpleName() + "[" + m_settings + "]";
  }

  /**
   * Subclasses open the transport for the device.
   */
  @Override
  public abstract void connectDevice(IDADevice device) throws IOException;

  @Override
  public boolean isCola2Connection()
  {
    // This class is always a plain CoLa connection, never CoLa 2; toCola2Connection therefore
    // returns null.
    return false;
  }

  @Override
  public boolean isColaConnection()
  {
    return true;
  }

  @Override
  public ICola2Connection toCola2Connection()
  {
    return null;
  }

  @Override
  public IColaConnection toColaConnection()
  {
    return this;
  }

  /**
   * The listener array is fetched while holding this support object's monitor, and the callbacks
   * run after the lock is released, so listeners do not run inside that lock.
   */
  private final class StateChangedListenerSupport extends ListenerSupport<IConnectionStateListener>
  {

    public void stateChanged(final State oldState, final State newState)
    {
      final Object[] listeners;
      synchronized (this)
      {
        listeners = getListenerArray();
      }
      for (final Object o : listeners)
      {
        ((IConnectionStateListener) o).connectionStateChanged(oldState, newState);
      }
    }

  }

}
