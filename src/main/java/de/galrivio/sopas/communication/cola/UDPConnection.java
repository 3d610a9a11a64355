/*
 * Exchanges datagrams with one peer through two socket holders that are shared via
 * UDPSocketHolderRegistry. connect builds the peer address from IP_ADDRESS and UDP_PEERPORT. It
 * then registers one holder with UDP_LOCALPORT 30718, and a second one with the given
 * UDP_LOCALPORT, or 30719 when that key is absent. Both holders feed received datagrams and errors
 * into this connection's listener supports. Packets go out only through the second holder, and
 * isConnected looks only at that holder. disconnect detaches the listeners from both holders and
 * unregisters this connection, which lets the registry close holders that no other connection
 * uses.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.Logger;

final class UDPConnection extends PacketConnectionBase {

    private static final Logger LOG = Logger.getLogger(UDPConnection.class.getName());

    /**
     * Default local port for the second holder; the first holder always uses one below it, 30718.
     */
    public static final int DEFAULT_AUTOIP_SOURCEPORT = 30719;

    private final ConnectInfo m_connectInfo;
    /**
     * Sending holder: uses the given UDP_LOCALPORT, or DEFAULT_AUTOIP_SOURCEPORT when none is
     * given.
     */
    private IUDPSocketHolder m_randomPortSocketHolder;
    /**
     * Receive-only holder registered with UDP_LOCALPORT DEFAULT_AUTOIP_SOURCEPORT - 1.
     */
    private IUDPSocketHolder m_fixedPortSocketHolder;
    private final IDatagramListener m_datagramListener;
    private final IErrorListener m_errorListener;
    private InetSocketAddress m_peerAddress;

    /**
     * CTOR
     * 
     * @param connectInfo
     */
    UDPConnection(ConnectInfo connectInfo) {
        // The assertions fail when a required key is missing; the registry needs UDP_MODE to
        // choose the socket strategy.
        Assert.evalAssertion(connectInfo != null);
        Assert.evalAssertion(connectInfo.containsKey("IP_ADDRESS"));
        Assert.evalAssertion(connectInfo.containsKey("UDP_PEERPORT"));
        Assert.evalAssertion(connectInfo.containsKey("UDP_MODE"));
        m_connectInfo = connectInfo;

        // Shared by both holders, so datagrams arriving on either port reach the same listeners,
        // first as packets and then as raw data.
        m_datagramListener = new IDatagramListener() {
            /** {@inheritDoc} */
            @Override
            public void onReceive(ByteBuffer buffer) {
                getConnectionListenerSupport().receivingPacket(buffer);
                getConnectionListenerSupport().receivingRawData(buffer);
            }
        };

        m_errorListener = new IErrorListener() {
            /** {@inheritDoc} */
            @Override
            public void onError(String message, Throwable cause) {
                getErrorListenerSupport().onError(message, cause);
            }
        };
    }

    /** {@inheritDoc} */
    @Override
    public void sendPacket(ByteBuffer packet) throws IOException {
        if (!isConnected()) {
            throw new IOException("not connected.");
        }
        // Listeners are notified only after send returns, so a failed send throws without
        // producing a sendingPacket event.
        m_randomPortSocketHolder.send(packet, m_peerAddress);
        getConnectionListenerSupport().sendingPacket(packet);
    }

    /** {@inheritDoc} */
    @Override
    public void connect() throws IOException {
        // Returning early keeps a second call from registering this connection with the registry
        // again.
        if (isConnected()) {
            return;
        }

        // Throws NumberFormatException if UDP_PEERPORT is not a decimal number; both values are
        // expected to be Strings.
        final int peerPort = Integer.parseInt((String)m_connectInfo.get("UDP_PEERPORT"));
        final String ip = (String)m_connectInfo.get("IP_ADDRESS");
        m_peerAddress = new InetSocketAddress(ip, peerPort);

        // register the fixed port (DEFAULT_AUTOIP_SOURCEPORT - 1) automatically
        ConnectInfo ci = m_connectInfo.derive("UDP_LOCALPORT", String.valueOf(DEFAULT_AUTOIP_SOURCEPORT - 1));
        // Another connection whose ConnectInfo gives the same key receives the same holder, and
        // the registry opens its socket only if it is not yet connected.
        m_fixedPortSocketHolder = UDPSocketHolderRegistry.getInstance().registerConnection(this, ci);
        m_fixedPortSocketHolder.addDatagramListener(m_datagramListener);
        m_fixedPortSocketHolder.addErrorListener(m_errorListener);

        // register DEFAULT_AUTOIP_SOURCEPORT automatically if not explicitly given.
        ci = m_connectInfo;
        // Example: with no UDP_LOCALPORT the sending holder is registered with 30719; with
        // UDP_LOCALPORT "5000" it uses 5000.
        if (m_connectInfo.get("UDP_LOCALPORT") == null) {
            ci = m_connectInfo.derive("UDP_LOCALPORT", String.valueOf(DEFAULT_AUTOIP_SOURCEPORT));
            LOG.fine("No UDP Localport was given (this is good), will use: " + ci.get("UDP_LOCALPORT"));
        } else {
            LOG.fine("UDP Localport was given, will use it: " + ci.get("UDP_LOCALPORT"));
        }
        m_randomPortSocketHolder = UDPSocketHolderRegistry.getInstance().registerConnection(this, ci);
        m_randomPortSocketHolder.addDatagramListener(m_datagramListener);
        m_randomPortSocketHolder.addErrorListener(m_errorListener);
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect() throws IOException {
        // The fixed holder is checked on its own because isConnected looks only at the sending
        // holder.
        if (isFixedHolderConnected()) {
            m_fixedPortSocketHolder.removeErrorListener(m_errorListener);
            m_fixedPortSocketHolder.removeDatagramListener(m_datagramListener);
            // The registry drops this connection from every holder it was registered with and
            // disconnects any holder left without connections.
            UDPSocketHolderRegistry.getInstance().unregisterConnection(this);
            m_fixedPortSocketHolder = null;
        }
        if (isConnected()) {
            m_randomPortSocketHolder.removeErrorListener(m_errorListener);
            m_randomPortSocketHolder.removeDatagramListener(m_datagramListener);
            UDPSocketHolderRegistry.getInstance().unregisterConnection(this);
            m_randomPortSocketHolder = null;
        }
        m_peerAddress = null;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isConnected() {
        return m_randomPortSocketHolder != null;
    }

    public boolean isFixedHolderConnected() {
        return m_fixedPortSocketHolder != null;
    }
}
