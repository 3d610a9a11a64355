/*
 * Manages a Cola2 connection and the devices attached to it. Configuration set on the connection
 * (observer, interceptor, timeout provider, cache factory) is pushed into each registered device's
 * context, and createDevice copies the observer, timeout provider and cache factory into new
 * contexts. Subclasses supply connectDevice and createTransformer. connectDevice0 gives a device
 * its own started MessageQueue and TransactionPool and restarts any polling worker recorded for
 * it. disconnectDeviceWithoutDeregister stops the worker, clears the pool and stops the queue.
 * Polling workers stay in a device-keyed map across disconnects. State changes go through
 * setState, which notifies the observer first and then the registered state listeners.
 */
package de.galrivio.sopas.scl.internal.communication;

import com.google.common.primitives.Ints;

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
import de.galrivio.sopas.device.api.IDADevice;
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
import de.galrivio.sopas.scl.internal.Cola2DeviceContext;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The abstact base class for Cola2 connections. A specific connection must implement
 * {@link #connectDevice(AbstractDeviceImpl)} and {@link #createTransformer()} using the template method pattern.
 *
 * @param <S> the settings type used for this specific connection
 */
public abstract class AbstractCola2Connection<S extends Settings> implements ICola2Connection {

    /** The logger object of this class */
    private final static Logger LOG = Logger.getLogger(Connection.class.getName());

    /** The current connection observer or null */
    protected ConnectionObserver           m_connectionObserver;

    /** The current connection interceptor or null */
    protected ConnectionInterceptor        m_connectionInterceptor;

    private final S                        m_settings;
    protected final DescriptionProvider    m_descriptionProvider;
    private final boolean                  m_evaluateConditions;
    private final boolean                  m_fireValueChange;
    protected final ILockManager           m_halfDuplexLockManager;
    /**
     * Devices whose contexts receive each configuration setter's value and whose refresh
     * controllers startRefresh and stopRefresh drive. getRegisteredDevices hands out this set
     * itself, and disconnectDevice removes entries from it.
     */
    protected final HashSet<AbstractDeviceImpl>          m_registeredDevices;
    /**
     * Polling worker per device. An entry outlives disconnect and reconnect; only
     * setEventPollingDisabled removes it.
     */
    protected final HashMap<AbstractDeviceImpl,AsyncPollingWorker> m_asyncPollingWorkers;
    /**
     * Message queue per connected device. connectDevice0 creates it and
     * disconnectDeviceWithoutDeregister stops and removes it.
     */
    protected final HashMap<AbstractDeviceImpl,MessageQueue> m_msgQueues;
    private final StateChangedListenerSupport    m_stateChangedListener;
    protected TimeoutProvider              m_timeoutProvider;
    protected CacheFactory                 m_cacheFactory;
    protected IOrderFactory                m_orderFactory;
    /**
     * Starts at OFFLINE and is changed only through setState, so every change reaches the observer
     * and listeners.
     */
    private State                          m_state;

    protected AbstractCola2Connection(final S settings, final DescriptionProvider descriptionProvider, final boolean evaluateConditions, final boolean fireValueChangeOnRead) {
        m_settings = settings;
        m_descriptionProvider = descriptionProvider;
        m_evaluateConditions = evaluateConditions;
        m_fireValueChange = fireValueChangeOnRead;
        m_halfDuplexLockManager = new LockManager();
        m_registeredDevices = new HashSet<AbstractDeviceImpl>();
        m_msgQueues = new HashMap<AbstractDeviceImpl,MessageQueue>();
        m_asyncPollingWorkers = new HashMap<AbstractDeviceImpl,AsyncPollingWorker>();
        m_stateChangedListener = new StateChangedListenerSupport();
        m_connectionObserver = null;
        m_timeoutProvider = null;
        m_cacheFactory = null;
        m_orderFactory = new OrderFactory();
        m_state = State.OFFLINE;
    }

    @Override
    public final void setEventPollingEnabled(final IDADevice dev, final int period) {

        // Create a worker that performs the AsyncPolling unless one is registered for the device already
        if(!(dev instanceof Cola2DeviceImpl)){
            throw new IllegalArgumentException("Device not supported.");
        }
        Cola2DeviceImpl device = (Cola2DeviceImpl)dev;

        // A second call for an already-recorded device is ignored, even if it passes a different
        // period; disable first to change the period. When not ONLINE the worker is only stored,
        // and connectDevice0 starts it once the device is connected.
        if (!m_asyncPollingWorkers.containsKey(device)) {
            AsyncPollingWorker asyncPollingWorker = new AsyncPollingWorker(period, device, device.getContext());
            m_asyncPollingWorkers.put(device, asyncPollingWorker);
            if(getState() == State.ONLINE){
                asyncPollingWorker.start();
                if(m_connectionObserver != null){
                    // Ints.asList wraps the int array of hub sub-addresses as a List<Integer>, the
                    // form the observer takes.
                    m_connectionObserver.reportAsyncPollingEnabled( Ints.asList( device.getContext().getHubAddress().getSubAddresses() ), period );
                }
            }
        }
    }

    @Override
    public final void setEventPollingDisabled(final IDADevice dev) {
        // Disabling accepts any AbstractDeviceImpl, while enabling accepts only Cola2DeviceImpl.
        if(!(dev instanceof AbstractDeviceImpl)){
            throw new IllegalArgumentException("Device not supported.");
        }
        AbstractDeviceImpl device = (AbstractDeviceImpl)dev;
        // The entry is removed in any state, so a later connectDevice0 will not restart polling
        // for this device. Stopping and reporting happen only when ONLINE.
        AsyncPollingWorker asyncPollingWorker = m_asyncPollingWorkers.remove(device);
        // Stop the thread, if we've removed one
        if ((asyncPollingWorker != null)&&(getState() == State.ONLINE)) {
            asyncPollingWorker.stop();
            if(m_connectionObserver != null){
                m_connectionObserver.reportAsyncPollingDisabled( Ints.asList( device.getContext().getHubAddress().getSubAddresses() ), Collections.<DAException>emptyList() );
            }
        }
    }

    @Override
    public final ConnectionObserver getConnectionObserver() {
        return m_connectionObserver;
    }

    @Override
    public final ConnectionInterceptor getConnectionInterceptor() {
        return m_connectionInterceptor;
    }

    @Override
    public final void setConnectionObserver(ConnectionObserver connectionObserver) {
        // The previous observer is detached before the new one is attached, so at most one
        // observer is bound to this connection through this setter.
        if (m_connectionObserver != null)
            m_connectionObserver.setConnection(null);
        m_connectionObserver = connectionObserver;
        if (m_connectionObserver != null)
            m_connectionObserver.setConnection(this);

        // Existing devices are updated here. Devices created later get the current value in
        // createDevice.
        for (AbstractDeviceImpl device : m_registeredDevices) {
            device.getContext().setConnectionObserver(connectionObserver);
        }

    }

    @Override
    public final void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
        m_connectionInterceptor = connectionInterceptor;

        // Only devices already in the registered set receive the interceptor.
        for (AbstractDeviceImpl device : m_registeredDevices) {
            device.getContext().setConnectionInterceptor(connectionInterceptor);
        }
    }

    @Override
    public void setTimeoutProvider(final TimeoutProvider timeoutProvider) {
        m_timeoutProvider = timeoutProvider;

        for (AbstractDeviceImpl device : m_registeredDevices) {
            device.getContext().setTimeoutProvider(timeoutProvider);
        }
    }

    @Override
    public void setCacheFactory(final CacheFactory cacheFactory) {
        this.m_cacheFactory = cacheFactory;

        for (AbstractDeviceImpl device : m_registeredDevices) {
            device.getContext().setCacheFactory(m_cacheFactory);
        }
    }

    @Override
    public final IDADevice getRootDevice() throws IOException {
        // The root device is the one at the empty remote path list.
        return getDevice(Collections.<RemotePath>emptyList());
    }
    @Override
    public final State getState() {
        return m_state;
    }

    /**
     * Each device gets its own Serializer, built on a fresh transformer from the subclass, and its
     * own NodeFactory. The returned device is neither registered nor connected; that is left to
     * the caller.
     */
    protected Cola2DeviceImpl createDevice(final List<RemotePath> path, final IDeviceDescription description, final IDeviceInfo info){
        final Serializer nodeSerializer = new Serializer(this.createTransformer());
        final NodeFactory nodeFactory = new NodeFactory();

        final IDeviceContext ctx = new Cola2DeviceContext(description, info, nodeSerializer, this, nodeFactory, path, this.getEvaluateConditions(), this.getFireValueChangeOnRead());
        // These copy the current connection-wide values so that a device created after a setter
        // call still sees that setter's value.
        ctx.setConnectionObserver(this.m_connectionObserver);
        ctx.setTimeoutProvider(this.m_timeoutProvider);
        ctx.setCacheFactory(this.m_cacheFactory);

        final Cola2DeviceImpl device = new Cola2DeviceImpl(ctx);

        return device;
    }
    /**
     * Create an transformer for the connection
     * @return The new transformer
     */
    protected abstract IByteArrayTransformer createTransformer();

    /**
     * The queue is started before the TransactionPool is built on it, so the pool is created over
     * a running queue. Each device gets a new LockManager of its own rather than a shared one.
     */
    protected void connectDevice0(final AbstractDeviceImpl device, final Napi4TranslatorBase translator){
        final MessageQueue msgQueue = new MessageQueue(translator);
        msgQueue.start();
        m_msgQueues.put(device, msgQueue);
        final LockManager lockManager = new LockManager();

        final TransactionPool pool = new TransactionPool(this.m_orderFactory, lockManager, msgQueue, device.getAccessModehelper());
        device.getContext().setTransactionPool(pool);

        /* enable asyncPolling for this device if it was enabled previously */
        AsyncPollingWorker aPW = m_asyncPollingWorkers.get(device);
        // Restarts polling enabled earlier. AsyncPollingWorker.start stops any running thread
        // first, so a reconnect does not leave two polling threads.
        if(aPW!=null){
            aPW.start();
        }
    }
    /**
     * Same teardown as disconnectDeviceWithoutDeregister, but also drops the device from the
     * registered set. Removing a device that was never registered has no effect.
     */
    protected void disconnectDevice(final AbstractDeviceImpl device, boolean isClose){
        disconnectDeviceWithoutDeregister(device, isClose);
        this.getRegisteredDevices().remove(device);
    }
    protected void disconnectDeviceWithoutDeregister(final AbstractDeviceImpl device, boolean isClose){
        // The polling worker is stopped first, before the pool it uses is cleared. It stays in the
        // map so connectDevice0 can start it again.
        final AsyncPollingWorker asyncPollingWorker = this.m_asyncPollingWorkers.get(device);
        if(asyncPollingWorker!=null){
            asyncPollingWorker.stop();
        }

        // Clearing the pool before stopping the queue detaches the device from the transport
        // before the transport shuts down.
        device.getContext().setTransactionPool(null);

        final MessageQueue msgQueue = this.m_msgQueues.get(device);
        if(msgQueue!=null){
            msgQueue.stop();
            m_msgQueues.remove(device);
        }
    }

    protected abstract void connectDevice(final AbstractDeviceImpl device)throws IOException;

    protected final S getSettings(){
        return m_settings;
    }

    protected final boolean getEvaluateConditions(){
        return m_evaluateConditions;
    }

    protected final boolean getFireValueChangeOnRead(){
        return m_fireValueChange;
    }

    /**
     * Listeners receive both the old and the new value. Notification happens even when the new
     * state equals the old one.
     */
    protected final void setState(final State state){
        final State oldValue = m_state;

        m_state = state;
        if (m_connectionObserver != null) {
            // The observer is told before the listener list.
            m_connectionObserver.reportStateChanged(m_state);
        }

        m_stateChangedListener.stateChanged(oldValue, state);

    }

    protected final void startRefresh() throws IOException{
        // The first DAException ends the loop as an IOException. Devices already started stay
        // started, and later ones are not started.
        for (final AbstractDeviceImpl device : this.m_registeredDevices) {
            try {
                device.getContext().getRefreshController().start();
            } catch (DAException e) {
                throw new IOException(e);
            }
        }
    }

    protected final void stopRefresh() throws IOException{
        // The first failure aborts the loop in the same way as startRefresh, leaving the remaining
        // devices running.
        for (final AbstractDeviceImpl device : this.m_registeredDevices) {
            try {
                device.getContext().getRefreshController().stop();
            } catch (DAException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Creating the ConnectInfo for Cola2 Connections. Override to add your own features. Call super.createConnectInfo to get
     * the default values.
     * @return The connect info
     */
    protected ConnectInfo createConnectInfo() {
        final Map<String, Object> props = new HashMap<String, Object>();
        // The default properties request full duplex under the DUPLEX_MODE key.
        props.put( "DUPLEX_MODE", DuplexMode.FULL.getName() );
        return new ConnectInfo( props );
    }

    protected final Collection<AbstractDeviceImpl> getRegisteredDevices(){
        return m_registeredDevices;
    }

    @Override
    public final IDeviceInfo getDeviceInfo(final List<RemotePath> path) throws IOException{

        // A temporary device using the standard block description and no device info is enough to
        // read the info.
        Cola2DeviceImpl device = this.createDevice(path, StandardBlockDescription.getInstance(), null);

        try{
            // The finally block disconnects and deregisters the temporary device whether the
            // connect or the read succeeds or throws.
            this.connectDevice(device);

            DeviceInfoReader deviceInfoReader = new DeviceInfoReader();
            return deviceInfoReader.readDeviceInfo(device, path);
        }finally{
            this.disconnectDevice(device, true);
        }


    }


    /**
     * Set the registered device with the RemotePath to online or offline. Its asyncPollingWorker, if any,
     * will be started/stopped but stays registered.
     * @param remotePath the remote path of the device
     * @param online the state (online/offline)
     */
    public final void setDeviceOnline( final List<RemotePath> remotePath, boolean online ){
        // Linear search by remote path through the device context, cast to Cola2DeviceContext. The
        // first match is handled and the method returns. If nothing matches, the method throws.
        for(AbstractDeviceImpl device : m_registeredDevices){
            // check for the device with the given remotePath
            if(((Cola2DeviceContext)device.getContext()).getRemotePath().equals(remotePath)){
                // just do something if the device was in the other state before, otherwise only log it
                if(device.isOnline() != online){
                    device.setOnlineState(online);
                    // if there is an asyncPolling Worker we need to change that now
                    if(m_asyncPollingWorkers.containsKey(device)){
                        // The worker is started or stopped but kept in the map, so a later disable
                        // or reconnect still finds it.
                        AsyncPollingWorker ap = m_asyncPollingWorkers.get(device);
                        if(online){
                            // TODO start Refresh if a refreshTimer is set
                            ap.start();
                            LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now reactivated");
                        } else {
                            // TODO stop Refresh if a refreshTimer is set
                            ap.stop();
                            LOG.log(Level.INFO, "AsyncPollingWorker was active, is now suspended");
                        }
                    }
                }else{
                    LOG.log(Level.INFO, "The online state of the device: " + device.toString() + " was already " + online + ", nothing changed,");
                }
                return;
            }
        }
        // no device with the given remotePath registered
        throw new IllegalArgumentException("No device with remotepath " + remotePath + " found. Is it registered already?");
    }

    /**
     * Set the registered device to online or offline. Its asyncPollingWorker, if any,
     * will be started/stopped but stays registered.
     * @param dev the device
     * @param online the state (online/offline)
     */
    public final void setDeviceOnline( final IDADevice dev, boolean online){
        // Same logic as the path-based overload, but matched with equals on the device. The worker
        // map is looked up with the passed dev as key.
        for(AbstractDeviceImpl device : m_registeredDevices){
            // check for the given device
            if(device.equals(dev)){
                // just do something if the device was in the other state before, otherwise only log it
                if(device.isOnline() != online){
                    device.setOnlineState(online);
                    // if there is an asyncPolling Worker we need to change that now
                    if(m_asyncPollingWorkers.containsKey(dev)){
                        if(online){
                            // TODO start Refresh if a refreshTimer is set
                            m_asyncPollingWorkers.get(dev).start();
                            LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now reactivated");
                        } else {
                            // TODO stop Refresh if a refreshTimer is set
                            m_asyncPollingWorkers.get(dev).stop();
                            LOG.log(Level.INFO, "AsyncPollingWorker was active, is now suspended");
                        }
                    }
                }else{
                    LOG.log(Level.INFO, "The online state of the device: " + device.toString() + " was already " + online + ", nothing changed,");
                }
                return;
            }
        }
        // the given device is not registered
        throw new IllegalArgumentException("No device " + dev + " in internal map found. Is it registered already?");
    }

    private final class StateChangedListenerSupport extends ListenerSupport<IConnectionStateListener>{

        /**
         * The listener array is fetched under the support object's lock, and the callbacks run
         * outside it, so a slow listener does not hold the lock.
         */
        public void stateChanged(final State oldValue, final State newValue){
            Object[] listeners = null;

            synchronized (this) {
                listeners = this.getListenerArray();
            }

            for (final Object o : listeners) {
                ((IConnectionStateListener) o).connectionStateChanged(oldValue, newValue);
            }
        }

    }

    @Override
    public void addStateChangedListener(final IConnectionStateListener listener){
        m_stateChangedListener.addListener(listener);
    }

    @Override
    public void removeStateChangedListener(final IConnectionStateListener listener){
        m_stateChangedListener.removeListener(listener);
    }

    @Override
    public final DeviceIdent checkConnection( final HubAddress hub ) throws IOException{
        throw new IllegalArgumentException("NYI");
    }

    /**
     * {@inheritDoc}
     * This implementation returns true
     */
    @Override
    public boolean isCola2Connection() {
        return true;
    }

    /**
     * {@inheritDoc}
     * This implementation returns false
     */
    @Override
    public boolean isColaConnection() {
        return false;
    }

    /**
     * {@inheritDoc}
     * This implementation returns this
     */
    @Override
    public ICola2Connection toCola2Connection() {
        // Callers check isCola2Connection and then narrow with toCola2Connection. The Cola variant
        // returns null here.
        return this;
    }

    /**
     * {@inheritDoc}
     * This implementation returns null
     */
    @Override
    public IColaConnection toColaConnection() {
        return null;
    }

}
