/*
 * Contract for the per-device bundle of collaborators that the layer passes around. It has getters
 * for resources fixed at creation, getter and setter pairs for those attached later, and a
 * protocol-specific depth and hub address.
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
import de.galrivio.sopas.scl.internal.conditions.IConditionLockManager;
import de.galrivio.sopas.scl.internal.refresh.IRefreshController;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.utils.HubAddress;

/**
 * This Interface describes the resources each device context must provide.
 *
 * @see ColaDeviceContext
 * @see Cola2DeviceContext
 */
public interface IDeviceContext {

    public IConditionLockManager getConditionLockManager();

    public IRefreshController getRefreshController();

    public ISerializer getSerializer();

    public INodeFactory getNodeFactory();

    /**
     * From here on, setter pairs let collaborators be attached after the context exists; in
     * AbstractDeviceContext they read null until set.
     */
    public ITransactionPool getTransactionPool();

    public void setTransactionPool(ITransactionPool transactionPool);

    public ISCLNapiServer getNapiServer();

    public void setNapiServer(ISCLNapiServer napiServer);

    public IDeviceDescription getDescription();

    public IDeviceInfo getDeviceInfo();

    public ConnectionObserver getConnectionObserver();

    public void setConnectionObserver(ConnectionObserver connectionObserver);

    public ConnectionInterceptor getConnectionInterceptor();

    public void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor);

    public TimeoutProvider getTimeoutProvider();

    public void setTimeoutProvider(TimeoutProvider timeoutProvider);

    public CacheFactory getCacheFactory();

    public void setCacheFactory(CacheFactory cacheFactory);

    public boolean getEvaluateConditions();

    public boolean getFireValueChange();

    public IConnection getConnection();

    public boolean getOnlineState();

    public void setOnlineState(boolean onlineState);

    /**
     * In the implementations shown, this is the number of hub sub-addresses for COLA or the number
     * of remote path entries for COLA 2.
     */
    public int getDepth();

    /**
     * May be null: AbstractDeviceContext returns null unless a subclass such as ColaDeviceContext
     * overrides it.
     */
    public HubAddress getHubAddress();

}
