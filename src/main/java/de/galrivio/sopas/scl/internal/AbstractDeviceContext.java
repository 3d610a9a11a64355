/*
 * Holds the per-device resources that the rest of the layer reaches through one object. The
 * description, device info, serializer, node factory and connection are fixed at construction, and
 * the class also creates its own condition lock manager and refresh controller. The transaction
 * pool, NAPI server, connection observer, interceptor, timeout provider and cache factory are
 * plain mutable slots that read null until their setters run, so callers must wire them before
 * use. Subclasses must supply getDepth and may override getHubAddress, which returns null here.
 */
package de.galrivio.sopas.scl.internal;

import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.ConnectionInterceptor;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.communication.ISCLNapiServer;
import de.galrivio.sopas.scl.internal.conditions.ConditionLockManager;
import de.galrivio.sopas.scl.internal.conditions.IConditionLockManager;
import de.galrivio.sopas.scl.internal.refresh.IRefreshController;
import de.galrivio.sopas.scl.internal.refresh.RefreshController;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.HubAddress;

/**
 * Base implementation for a {@link IDeviceContext}
 *
 * @see IDeviceContext
 * @see Cola2DeviceContext
 * @see ColaDeviceContext
 */
public abstract class AbstractDeviceContext implements IDeviceContext {

    /**
     * Starts false and changes only through setOnlineState; nothing in this class updates it on
     * connect or disconnect.
     */
    private boolean m_onlineState;

    /**
     * Like m_connectionInterceptor and m_napiServer below, the constructor never assigns this, so
     * it reads null until its setter is called.
     */
    private CacheFactory m_cacheFactory;

    private ConnectionInterceptor m_connectionInterceptor;

    private ISCLNapiServer m_napiServer;

    /**
     * Fixed at construction; getEvaluateConditions and getFireValueChange return these flags
     * unchanged for the context's lifetime.
     */
    private final boolean m_evaluateConditions;

    private final boolean m_fireValueChange;

    private final IConditionLockManager m_conditionLockManager;

    private final RefreshController m_refreshController;

    private final ISerializer m_serializer;

    private final INodeFactory m_nodeFactory;

    private final IDeviceDescription m_description;

    private final IDeviceInfo m_deviceInfo;

    private final IConnection m_connection;

    private ITransactionPool m_transactionPool;

    private ConnectionObserver m_connectionObserver;

    private TimeoutProvider m_timeoutProvider;

    public AbstractDeviceContext(IDeviceDescription desc, IDeviceInfo info, ISerializer serializer, IConnection conn,
            INodeFactory nodeFactory, boolean evaluateConditions, boolean fireValueChange) {

        m_evaluateConditions = evaluateConditions;
        m_fireValueChange = fireValueChange;
        // Each context builds its own lock manager and refresh controller, so every device context
        // gets fresh instances rather than shared ones.
        m_conditionLockManager = new ConditionLockManager();
        // The controller receives this context while construction is still running, before any
        // subclass constructor has assigned its own fields such as the hub address or remote path.
        m_refreshController = new RefreshController(this);

        m_serializer = serializer;
        m_nodeFactory = nodeFactory;
        m_description = desc;
        m_deviceInfo = info;
        m_connection = conn;

        // set later via the setters
        m_transactionPool = null;

        m_connectionObserver = null;

        m_timeoutProvider = null;
    }

    @Override
    public IConditionLockManager getConditionLockManager() {
        return m_conditionLockManager;
    }

    @Override
    public IRefreshController getRefreshController() {
        return m_refreshController;
    }

    @Override
    public ISerializer getSerializer() {
        return m_serializer;
    }

    @Override
    public INodeFactory getNodeFactory() {
        return m_nodeFactory;
    }

    @Override
    public IDeviceDescription getDescription() {
        return m_description;
    }

    @Override
    public IDeviceInfo getDeviceInfo() {
        return m_deviceInfo;
    }

    @Override
    public ITransactionPool getTransactionPool() {
        return m_transactionPool;
    }

    @Override
    public void setTransactionPool(ITransactionPool transactionPool) {
        m_transactionPool = transactionPool;
    }

    @Override
    public ISCLNapiServer getNapiServer() {
        return m_napiServer;
    }

    @Override
    public void setNapiServer(ISCLNapiServer napiServer) {
        m_napiServer = napiServer;
    }

    @Override
    public ConnectionObserver getConnectionObserver() {
        return m_connectionObserver;
    }

    @Override
    public void setConnectionObserver(ConnectionObserver connectionObserver) {
        m_connectionObserver = connectionObserver;
    }

    @Override
    public ConnectionInterceptor getConnectionInterceptor() {
        return m_connectionInterceptor;
    }

    @Override
    public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
        m_connectionInterceptor = connectionInterceptor;
    }

    @Override
    public TimeoutProvider getTimeoutProvider() {
        return m_timeoutProvider;
    }

    @Override
    public void setTimeoutProvider(TimeoutProvider timeoutProvider) {
        m_timeoutProvider = timeoutProvider;
    }

    @Override
    public CacheFactory getCacheFactory() {
        return m_cacheFactory;
    }

    @Override
    public void setCacheFactory(CacheFactory cacheFactory) {
        m_cacheFactory = cacheFactory;
    }

    @Override
    public IConnection getConnection() {
        return m_connection;
    }

    /** {@inheritDoc} */
    @Override
    public boolean getOnlineState() {
        return m_onlineState;
    }

    /** {@inheritDoc} */
    @Override
    public void setOnlineState(boolean onlineState) {
        m_onlineState = onlineState;
    }

    @Override
    public boolean getEvaluateConditions() {
        return m_evaluateConditions;
    }

    @Override
    public boolean getFireValueChange() {
        return m_fireValueChange;
    }

    @Override
    public HubAddress getHubAddress() {
        // ColaDeviceContext overrides this with its stored address; Cola2DeviceContext does not,
        // so a COLA 2 context reports null and callers must check for it.
        return null;
    }

    /**
     * Redeclared abstract so that each concrete subclass must define the depth: ColaDeviceContext
     * counts hub sub-addresses, and Cola2DeviceContext counts remote path entries.
     */
    @Override
    public abstract int getDepth();

}
