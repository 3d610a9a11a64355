package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A packet connection over TCP to a CoLa2 server that also provides the local address of its socket.
 */
final class Cola2TCPPacket2StreamConverter extends Packet2StreamConverter implements ICola2TCPPacketConnection {

    /**
     * Local address of the socket, set on connect.
     */
    private InetAddress m_localAddress;

    /**
     * @param connection
     *            the underlying TCP connection
     * @param type
     *            the packet filter input stream class
     * @param connectInfo
     *            the properties of the connection
     */
    Cola2TCPPacket2StreamConverter(final TCPConnection connection,
            final Class<? extends IPacketFilterInputStream> type,
            final ConnectInfo connectInfo) {
        super(connection, type, connectInfo);
    }

    /**
     * Get the local address of this connection.
     * 
     * @see de.galrivio.sopas.communication.cola.ICola2TCPPacketConnection#getLocalAddress()
     */
    @Override
    public InetAddress getLocalAddress() {
        // Null until connect has completed without an exception.
        return m_localAddress;
    }

    /**
     * Connects and stores the local address of the socket in m_localAddress.
     */
    @Override
    public synchronized void connect() throws IOException {
        super.connect();
        // The address is read after super.connect so that the socket exists. The cast expects
        // m_streamConnection to be a TCPConnection. If connect throws, the previous value is kept.
        m_localAddress = ((TCPConnection) m_streamConnection).getSocket().getLocalAddress();
    }
}
