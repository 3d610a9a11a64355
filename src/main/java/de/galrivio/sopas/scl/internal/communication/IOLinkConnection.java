/*
 * Runs SOPAS device access over an IO-Link link. connect and disconnect move the connection state
 * through GOING_ONLINE/ONLINE and GOING_OFFLINE/OFFLINE while opening and closing the wrapped
 * IIoLinkConnection. getRootDevice builds a temporary device from the standard block description
 * and uses it to upload the device description. It then registers the real device built from that
 * description. connectDevice creates a new IOLinkNapiServer and Napi4Translator for each device
 * and stores the server in a shared field, which the direct-parameter getters and the login
 * provider then use. Only the root hub address is supported.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.iolink.communication.IIoLinkConnection;
import de.galrivio.iolink.communication.IoLinkError;
import de.galrivio.iolink.communication.TmgBoxConnection;
import de.galrivio.sopas.communication.sync.napi4.IErrorListener;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.ColaDeviceContext;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class IOLinkConnection<S extends IOLinkSettings> extends Connection<S>
{

    private static final Logger LOG = Logger.getLogger(IOLinkConnection.class.getName());

    IDADevice m_device;

    IIoLinkConnection m_internalIolinkConnection;

    IConnection.State m_state = IConnection.State.OFFLINE;

    /**
     * Null until the first connectDevice call and replaced on each later one;
     * getDirectParametersPage1 and getDirectParametersPage2 need it to be set.
     */
    private IOLinkNapiServer m_napi4Server;

    public IOLinkConnection(DescriptionProvider descriptionProvider,
                    IIoLinkConnection internalIolinkConnection, S settings, boolean evaluateConditions,
                    boolean fireValueChangeOnRead)
    {
        super(settings, descriptionProvider, evaluateConditions, fireValueChangeOnRead);
        this.m_internalIolinkConnection = internalIolinkConnection;
        this.m_orderFactory = new OrderFactory();
    }

    /**
     * Returns the direct parameters page 1.
     */
    public ByteBuffer getDirectParametersPage1() throws IOException
    {
        try
        {
            // IO-Link errors and interruption both reach the caller as an IOException whose cause
            // is the original exception.
            return m_napi4Server.getDirectParameters().getRawData();
        }
        catch (IoLinkError ex)
        {
            throw new IOException(ex);
        }
        catch (InterruptedException ex)
        {
            throw new IOException(ex);
        }
    }

    /**
     * Returns the direct parameters page 2.
     */
    public ByteBuffer getDirectParametersPage2() throws IOException
    {
        try
        {
            // Same request as for page 1, but it returns the second page of the raw direct
            // parameter data.
            return m_napi4Server.getDirectParameters().getRawDataPage2();
        }
        catch (IoLinkError ex)
        {
            throw new IOException(ex);
        }
        catch (InterruptedException ex)
        {
            throw new IOException(ex);
        }
    }

    @Override
    public void connect() throws IOException
    {
        try
        {
            // The state is GOING_ONLINE while open() runs and becomes ONLINE only after open()
            // returns without error.
            setState(IConnection.State.GOING_ONLINE);

            m_internalIolinkConnection.open();

            setState(IConnection.State.ONLINE);
        }
        catch (IOException e)
        {
            // When the exception is nested two levels deep, the log adds the message of the
            // cause's cause; otherwise it logs only the outer message.
            Throwable t1 = e.getCause();
            if (t1 != null)
            {
                Throwable t2 = t1.getCause();
                if (t2 != null)
                {
                    LOG.warning("IOExection occured in connect():" + e.getMessage() + ", cause: "
                                    + t2.getMessage());

                }
                else
                {
                    LOG.warning("IOExection occured in connect():" + e.getMessage());
                }
            }
            else
            {
                LOG.warning("IOExection occured in connect():" + e.getMessage());
            }
            // After a failed open the link is closed again, so a later connect starts from a
            // closed link. A close failure is attached as suppressed to the original exception,
            // which is the one rethrown.
            try
            {
                m_internalIolinkConnection.close();
            }
            catch (IOException closeError)
            {
                e.addSuppressed(closeError);
            }
            setState(IConnection.State.OFFLINE);
            throw e;

        }
    }

    public IIoLinkConnection getInternalIIOLinkConnection()
    {
        return m_internalIolinkConnection;
    }

    /**
     * reconnects a previously disconnects IOLink device
     *
     * @return true: success, false: errors occurred
     */
    public boolean reconnect(IDADevice i_device)
    {
        // The link is reopened and verified with checkConnection before the device is connected
        // and registered again; a failed check disconnects and makes the reconnect fail.
        try
        {
            disconnect();
            connect();
            try
            {
                m_internalIolinkConnection.checkConnection();
            }
            catch (IOException e)
            {
                disconnect();
                throw e;

            }
            connectDevice(i_device);
            // The cast assumes an AbstractDeviceImpl. connectDevice has already rejected other
            // types with IllegalArgumentException, which is not caught here.
            getRegisteredDevices().add((AbstractDeviceImpl) i_device);
            try
            {

                // Compares the Name and Version read from the device with the DeviceIdent stored
                // in the device's context info. A mismatch in either field disconnects and makes
                // the reconnect fail.
                IDANode deviceIdentity = i_device.getVariable("DeviceIdent").read();
                String name = deviceIdentity.getChild("Name").getString();
                String version = deviceIdentity.getChild("Version").getString();
                if (!(name.equals(getDeviceInfo(i_device).getDeviceIdent().getName()))
                                || !(version.equals(getDeviceInfo(i_device).getDeviceIdent()
                                                .getVersion())))
                {
                    disconnect();
                    LOG.warning("Version/Name of the connected sensor is different to sensor from project. Did you connect a different IO-Link sensor?");
                    throw new IOException(
                                    "Version/Name of the connected sensor is different to sensor from project. Did you connect a different IO-Link sensor?");
                }
            }
            catch (DAException e)
            {
                disconnect();
                LOG.warning("Could not read DeviceIdent: " + e.getMessage());
                throw new IOException("Could not read DeviceIdent", e);
            }
            // Refresh restarts only after every check passes. Any IOException goes to the outer
            // catch, which disconnects and returns false.
            startRefresh();
            return true;
        }
        catch (IOException e)
        {
            try
            {
                disconnect();
            }
            catch (IOException tmpe)
            {
            }

            return false;
        }
    }

    @Override
    protected void connectDevice0(AbstractDeviceImpl device, Napi4TranslatorBase translator)
    {

        // Each device gets its own started message queue, stored per device. The transaction pool
        // built on that queue uses a new LockManager.
        MessageQueue msgQueue = new MessageQueue(translator);
        msgQueue.start();
        m_msgQueues.put(device, msgQueue);

        LockManager lockManager = new LockManager();
        TransactionPool transactionPool = new TransactionPool(m_orderFactory, lockManager,
                        msgQueue, device.getAccessModehelper());
        device.getContext().setTransactionPool(transactionPool);

        // A polling worker is started only if one was registered for this device beforehand.
        AsyncPollingWorker pollingWorker = m_asyncPollingWorkers.get(device);
        if (pollingWorker != null)
        {
            pollingWorker.start();
        }

    }

    @Override
    public void disconnect() throws IOException
    {
        // The finally block ensures the state ends as OFFLINE even if stopping refresh or
        // disconnecting a device throws.
        setState(IConnection.State.GOING_OFFLINE);
        try
        {
            stopRefresh();

            // Inside the loop devices are disconnected without being deregistered, so the list is
            // not changed while it is iterated; it is cleared once at the end.
            for (AbstractDeviceImpl rootDevice : m_registeredDevices)
            {
                disconnectDeviceWithoutDeregister(rootDevice);
            }

            try
            {
                // Close errors are ignored, so the NAPI server is still disconnected and the
                // registry still cleared.
                m_internalIolinkConnection.close();
            }
            catch (IOException tmpe)
            {}
            if (m_napi4Server != null)
            {
                m_napi4Server.disconnect();
            }

            getRegisteredDevices().clear();
        }
        finally
        {
            setState(IConnection.State.OFFLINE);
        }
    }

    @Override
    public IDADevice getRootDevice() throws IOException
    {
        HubAddress rootDeviceAddress = HubAddress.ROOT_ADDRESS;
        // A registered device at the root hub address is returned as it is, so repeated calls do
        // not repeat the description upload. The cast relies on createDevice building a
        // ColaDeviceContext.
        for (AbstractDeviceImpl rootDevice : m_registeredDevices)
        {
            if (((IColaDeviceContext) rootDevice.getContext()).getHubAddress().equals(
                            rootDeviceAddress))
            {
                return rootDevice;
            }
        }

        IDeviceInfo info = getDeviceInfo(rootDeviceAddress);

        // The temporary device knows only the standard block description, which is what
        // SDDUploader uses to fetch the full description through it.
        DeviceImpl uploadDevice = createDevice(getStandardBlockDescription(), info);

        AbstractDeviceImpl newDevice = null;
        try
        {
            connectDevice(uploadDevice);
            SDDUploader sddManager = new SDDUploader(uploadDevice);
            // If getDescription throws, nothing is registered and the exception propagates after
            // the finally block runs.
            newDevice = createDevice(m_descriptionProvider.getDescription(info, sddManager), info);
            getRegisteredDevices().add(newDevice);
        }

        finally
        {
            // The upload device is always torn down, which terminates the NAPI server created for
            // it and, for a TmgBoxConnection, closes the link.
            disconnectDevice(uploadDevice);
        }
        // The new device is connected, which creates another NAPI server and reopens a TmgBox
        // link, only while the connection is ONLINE.
        if (getState() == IConnection.State.ONLINE)
        {
            connectDevice(newDevice);
            startRefresh();
        }
        // The login provider receives whichever server the field holds at this point: the new
        // device's server when the connection was ONLINE, otherwise the one created for the upload
        // device.
        newDevice.setLoginProvider(new IOLinkLoginProvider(newDevice, m_napi4Server));
        return newDevice;

    }

    @Override
    public IDADevice getDevice(List<Integer> hubAddress) throws IOException
    {
        // A null or empty hub address path means the root device; any non-empty path is rejected.
        if (hubAddress == null || hubAddress.isEmpty())
        {
            return getRootDevice();
        }
        else
        {
            throw new UnsupportedOperationException("HubDevices are not allowed in IOLink");
        }
    }

    @Override
    public void setTimeoutProvider(TimeoutProvider timeoutProvider)
    {
        this.m_timeoutProvider = timeoutProvider;
        // The provider is stored for devices that createDevice builds later and is also pushed to
        // each device already registered.
        for (AbstractDeviceImpl device : m_registeredDevices)
        {
            device.getContext().setTimeoutProvider(timeoutProvider);
        }
    }

    @Override
    public void setCacheFactory(CacheFactory cacheFactory)
    {
        this.m_cacheFactory = cacheFactory;
        // Same pattern as setTimeoutProvider: the factory is stored for future devices and applied
        // to the registered ones.
        for (AbstractDeviceImpl device : m_registeredDevices)
        {
            device.getContext().setCacheFactory(m_cacheFactory);
        }
    }

    private DeviceImpl createDevice(IDeviceDescription desc, IDeviceInfo info)
    {
        // Every device is built at the root hub address with the IO-Link byte transformer. It also
        // takes the connection's current observer, timeout provider and cache factory.
        Serializer serializer = new Serializer(createTransformer());
        NodeFactory nodeFactory = new NodeFactory();
        IDeviceContext context = new ColaDeviceContext(desc, info, serializer, this, nodeFactory,
                        HubAddress.ROOT_ADDRESS, getEvaluateConditions(), getFireValueChangeOnRead());
        context.setConnectionObserver(m_connectionObserver);
        context.setTimeoutProvider(m_timeoutProvider);
        context.setCacheFactory(m_cacheFactory);
        return new DeviceImpl(context);
    }

    @Override
    public void connectDevice(IDADevice device)
    {
        if (!(device instanceof AbstractDeviceImpl))
        {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }
        AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;

        // A new server and translator are created on each call and the field is overwritten, so
        // the field refers to the server of the most recently connected device.
        m_napi4Server = new IOLinkNapiServer(createTransformer());
        Napi4Translator napi4Translator = new Napi4Translator();
        // Translator errors go to the connection observer with an empty list, the same form used
        // for link open failures below.
        napi4Translator.addErrorListener(new IErrorListener()
        {
            @Override
            public void reportError(String message, Throwable throwable)
            {
                m_connectionObserver.reportError(new ArrayList<>(), message, throwable);
            }
        });

        napi4Translator.setServer(m_napi4Server);

        // The server is bound to this connection and to the translator's client before
        // connectDevice0 starts the message queue that uses the translator.
        m_napi4Server.connect(this, napi4Translator.getClient());
        connectDevice0(deviceImpl, napi4Translator);

        try
        {
            // Only a TmgBoxConnection opens the link per device. An open failure is reported to
            // the observer, if one is set, and is not thrown.
            if (m_internalIolinkConnection instanceof TmgBoxConnection)
            {
                m_internalIolinkConnection.open();
            }
        }
        catch (IOException e)
        {
            if (m_connectionObserver != null)
            {
                m_connectionObserver.reportError(new ArrayList<>(), e.getMessage(), e);
            }
        }

    }

    @Override
    public void disconnectDevice(IDADevice device)
    {
        if (!(device instanceof AbstractDeviceImpl))
        {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }
        AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;

        // The device is disconnected without deregistering first, and it is removed from the
        // registry only after the server and link are shut down.
        disconnectDeviceWithoutDeregister(deviceImpl);

        // Terminates the server currently in the field, which is the one from the latest
        // connectDevice call.
        m_napi4Server.terminate();

        // close the IOLink connection if we have a tmgbox
        try
        {
            if (m_internalIolinkConnection instanceof TmgBoxConnection)
            {
                m_internalIolinkConnection.close();
            }
        }
        catch (IOException e)
        {
            LOG.severe("Error closing the IOLink connection: " + e.getMessage());
        }

        getRegisteredDevices().remove(deviceImpl);
    }

    @Override
    protected IByteArrayTransformer createTransformer()
    {
        return new TransformerFactory().createIOLinkTransformer();
    }

    @Override
    public IDeviceInfo getDeviceInfo(IDADevice device, HubAddress hubAddress) throws IOException
    {
        // Reads current information from the device at the given hub address; a device of any
        // other type fails the cast with ClassCastException.
        AbstractDeviceImpl deviceImpl = (AbstractDeviceImpl) device;

        DeviceInfoReader infoReader = new DeviceInfoReader();
        return infoReader.readDeviceInfo(deviceImpl, hubAddress);
    }

    @Override
    public IDeviceInfo getDeviceInfo(IDADevice device)
    {
        IDeviceInfo ret = null;

        // Returns the info held in the device's context, or null for a device that is not an
        // AbstractDeviceImpl.
        if (device instanceof AbstractDeviceImpl)
        {
            AbstractDeviceImpl impl = (AbstractDeviceImpl) device;
            ret = impl.getContext().getDeviceInfo();
        }

        return ret;
    }

    @Override
    public void setListener(ICommLogListener listener)
    {
    }

}
