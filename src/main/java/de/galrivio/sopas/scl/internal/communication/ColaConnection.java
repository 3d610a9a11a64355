/*
 * Manages a CoLa connection to one or more devices. connect() builds connect info from the
 * settings, opens a subclass-supplied packet connection with a comm-log adapter attached, layers a
 * master telegram connection over it through the factory, then reconnects the registered devices.
 * Each device gets its own telegram connection, addressed by its hub address and wrapped in an
 * SCLNapiServer and Napi4Translator pair. That server is stored in the device context so
 * disconnectDevice can close it. The settings' dialect and byte order choose both the byte
 * transformer and the connect info entries.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.IErrorListener;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class ColaConnection<S extends ColaSettings> extends Connection<S> {

    /**
     * Used twice: once to layer the master telegram connection over the packet connection, and
     * again per device to layer a hub-addressed telegram connection over the master.
     */
    private final IConnectionFactory     m_connectionFactory;

    /**
     * Null while offline or after a failed connect; connectDevice treats null as the signal to
     * call connect() first.
     */
    private ITelegramConnection          m_masterConnection;

    private IPacketConnection            m_packetConnection;

    private ICommLogListener            m_commLogListener;
    /**
     * Built once per object and re-attached to each new packet connection, so a listener set
     * through setListener survives reconnects.
     */
    private PacketConnection2CommLogAdapter m_commLogAdapter = new PacketConnection2CommLogAdapter(
                                                                  createDisplayInfo(),
                                                                  m_commLogListener);


    /**
     * Only stores collaborators; no connection is opened until connect() or connectDevice().
     */
    ColaConnection(S settings, DescriptionProvider descriptionProvider, IConnectionFactory connectionFactory, boolean evaluateConditions, boolean fireValueChangeOnRead) {
        super(settings, descriptionProvider, evaluateConditions, fireValueChangeOnRead);

        m_connectionFactory = connectionFactory;
    }


    @Override
    public void connect() throws IOException {
        setState(IConnection.State.GOING_ONLINE);

        Collection<AbstractDeviceImpl> connectedDevices = new ArrayList<AbstractDeviceImpl>();
        try {
            ConnectInfo connectInfo = createConnectInfo();

            // The adapter is registered before the master connection connects, so the handshake
            // traffic is also logged.
            m_packetConnection = createPacketConnection(connectInfo);
            m_packetConnection.addPacketConnectionListener(m_commLogAdapter);
            m_masterConnection = m_connectionFactory.createTelegramConnection(m_packetConnection, connectInfo);

            m_masterConnection.connect();

            // Disconnecting first drops the device's previous server before a fresh one is built,
            // while keeping it registered. The master connection is already set here, so
            // connectDevice does not recurse into connect().
            for (AbstractDeviceImpl registeredDevice : getRegisteredDevices()) {
                disconnectDeviceWithoutDeregister(registeredDevice);
                connectDevice(registeredDevice);
                // Tracks only devices connected in this attempt, so a failure rolls back just
                // those.
                connectedDevices.add(registeredDevice);
            }

            startRefresh();

            setState(IConnection.State.ONLINE);
        }
        catch (IOException ioex) {
            setState(IConnection.State.OFFLINE);

            for (AbstractDeviceImpl connected : connectedDevices) {
                disconnectDevice(connected);
            }

            // Fields are cleared before teardown so connectDevice, getTelegramConnection and
            // getPacketConnection see the connection as gone. The packet connection is closed
            // before the master, as in disconnect().
            IPacketConnection packetConnection = m_packetConnection;
            ITelegramConnection masterConnection = m_masterConnection;
            m_packetConnection = null;
            m_masterConnection = null;
            if (packetConnection != null) {
                packetConnection.removePacketConnectionListener(m_commLogAdapter);
                packetConnection.disconnect();
            }
            if (masterConnection != null) {
                masterConnection.disconnect();
            }

            // The caller still gets the original failure after the rollback.
            throw ioex;
        }
    }

    @Override
    public void disconnect() throws IOException {
        setState(IConnection.State.GOING_OFFLINE);
        try {

            stopRefresh();

            // Devices stay registered, so a later connect() brings them back online.
            for (AbstractDeviceImpl registeredDevice : getRegisteredDevices()) {
                disconnectDeviceWithoutDeregister(registeredDevice);
            }

            if (m_packetConnection != null) {
                m_packetConnection.removePacketConnectionListener(m_commLogAdapter);
                m_packetConnection.disconnect();
                m_packetConnection = null;
            }

            if (m_masterConnection != null) {
                m_masterConnection.disconnect();
                m_masterConnection = null;
            }
        }
        finally {
            // Runs even if a teardown step throws, so the state never stays GOING_OFFLINE.
            setState(IConnection.State.OFFLINE);
        }
    }


    @Override
    public final void connectDevice(IDADevice device) throws IOException {
        // The cast to AbstractDeviceImpl below needs its context, which must also be an
        // IColaDeviceContext to supply a hub address.
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }

        if (m_masterConnection == null)
            connect();   /* sets all registered devices online */

        AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;

        // Each device talks through its own telegram connection on the shared master, routed by
        // the device's hub address.
        ITelegramConnection telegramConnection = m_connectionFactory.createTelegramConnection(m_masterConnection,
                                                                                              ((IColaDeviceContext)l_device.getContext()).getHubAddress());

        // The server is told the addressing mode and dialect; the translator links it to the
        // client side used by connectDevice0.
        SCLNapiServer server = new SCLNapiServer(getSettings().getColaAddressingMode(),getSettings().getColaDialect());
        Napi4Translator translator = new Napi4Translator();
        translator.setServer(server);
        server.connect(telegramConnection, translator.getClient());

        translator.addErrorListener(new IErrorListener() {
            @Override public void reportError(String message, Throwable cause) {
                HubAddress hubAddress = ((IColaDeviceContext)l_device.getContext()).getHubAddress();
                // Root devices report an empty address path; others report their sub-addresses in
                // order. For example, sub-addresses {2, 5} become the list [2, 5]. The hub address
                // is read again when the error occurs, not when the device connects.
                if (hubAddress == HubAddress.ROOT_ADDRESS)
                    m_connectionObserver.reportError(Collections.<Integer> emptyList(), message, cause);
                else {
                    int[] subAddresses = hubAddress.getSubAddresses();
                    List<Integer> address = new ArrayList<Integer>();
                    for (int i = 0; i < subAddresses.length; ++i)
                        address.add(subAddresses[i]);
                    m_connectionObserver.reportError(address, message, cause);
                }
            }
        });

        connectDevice0(l_device, translator);

        l_device.getContext().setNapiServer(server);       /* this is needed to disconnect the device */

        getRegisteredDevices().add(l_device);

        // Refresh also runs for devices connected without a prior connect() call.
        startRefresh();
    }

    @Override
    public void disconnectDevice(IDADevice device) {
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }
        AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;

        // Null for a device that was never connected through connectDevice, in which case only the
        // base disconnect runs.
        ISCLNapiServer napiServer = l_device.getContext().getNapiServer();
        if (napiServer != null) {
            napiServer.disconnect();
        }
        super.disconnectDevice(l_device);
    }

    @Override
    protected final IByteArrayTransformer createTransformer() {
        // Only the serialization dialect matters here: COLA_AB serializes like COLA_A (see
        // createConnectInfo), and byte order is consulted only for COLA_B.
        switch (getSettings().getColaDialect()) {
        case COLA_A:
        case COLA_AB:
            return new TransformerFactory().createColaATransformer();
        case COLA_B: {
            switch (getSettings().getByteOrder()) {
            case BIG_ENDIAN: return new TransformerFactory().createColaBTransformer();
            case LITTLE_ENDIAN: return new TransformerFactory().createLittleEndianColaBTransformer();
            }
        } break;
        }
        // Reached for any dialect not listed above, or for COLA_B with a byte order other than the
        // two handled.
        throw new IllegalStateException();
    }


    @Override
    protected ConnectInfo createConnectInfo() {

        // Copies the base entries into a mutable map, then adds or overwrites the CoLa-specific
        // keys.
        Map<String, Object> connectInfoValues = new HashMap<String, Object>(super.createConnectInfo());


        switch (getSettings().getColaAddressingMode()) {
        case BY_INDEX:
            connectInfoValues.put("ADDRESSING_MODE", AddressingMode.BY_INDEX.getName());
            break;
        case BY_NAME:
            connectInfoValues.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
            break;
        default: throw new IllegalArgumentException();
        }


        // All three dialects use the COLA_AB protocol. They differ only in serialization and
        // framing: COLA_AB serializes as COLA_A but frames as COLA_B.
        switch (getSettings().getColaDialect()) {
        case COLA_A:
            connectInfoValues.put("SERIALIZATION_DIALECT",
                        CoLaDialect.COLA_A.getName());
            connectInfoValues.put("FRAMING_DIALECT",
                        CoLaDialect.COLA_A.getName());
            connectInfoValues.put("COLA_PROTOCOL",
                        CoLaProtocol.COLA_AB.getName());
            break;
        case COLA_AB:
            connectInfoValues.put("SERIALIZATION_DIALECT",
                        CoLaDialect.COLA_A.getName());
            connectInfoValues.put("FRAMING_DIALECT",
                        CoLaDialect.COLA_B.getName());
            connectInfoValues.put("COLA_PROTOCOL",
                                        CoLaProtocol.COLA_AB.getName());
            break;
        case COLA_B:
            connectInfoValues.put("SERIALIZATION_DIALECT",
                        CoLaDialect.COLA_B.getName());
            connectInfoValues.put("FRAMING_DIALECT",
                        CoLaDialect.COLA_B.getName());
            connectInfoValues.put("COLA_PROTOCOL",
                                        CoLaProtocol.COLA_AB.getName());
            break;
        default: throw new IllegalArgumentException();
        }


        // No default branch, so any other byte order leaves BYTE_ORDER as the base info set it.
        switch (getSettings().getByteOrder()) {
        case BIG_ENDIAN:
            connectInfoValues.put("BYTE_ORDER", ByteOrder.BIG_ENDIAN.name());
            break;
        case LITTLE_ENDIAN:
            connectInfoValues.put("BYTE_ORDER", ByteOrder.LITTLE_ENDIAN.name());
            break;
        }

        return new ConnectInfo(connectInfoValues);
    }


    /**
     * Display text handed to the comm-log adapter when this object is created.
     */
    protected abstract String createDisplayInfo();

    /**
     * Called on every connect() with freshly built connect info; the returned connection is owned
     * here and disconnected on teardown.
     */
    protected abstract IPacketConnection createPacketConnection(ConnectInfo connectInfo);

    protected final IConnectionFactory getConnectionFactory() {
        return m_connectionFactory;
    }

    /**
     * Returns the shared master connection, or null while offline.
     */
    ITelegramConnection getTelegramConnection() {
        return m_masterConnection;
    }

    IPacketConnection getPacketConnection() {
        return m_packetConnection;
    }

    @Override
    public void setListener(ICommLogListener commLogListener) {
        // Updates the adapter in place, so it takes effect on the current packet connection
        // without re-registering it.
        m_commLogAdapter.setCommLogListener(commLogListener);
        m_commLogListener = commLogListener;
    }

}
