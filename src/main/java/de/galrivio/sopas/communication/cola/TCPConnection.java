/*
 * Opens a plain or SSL TCP socket to the address and port held in the connection info and exposes
 * its streams. connect drops any open socket first and builds the socket through createSocket. It
 * connects with a timeout and one retry on timeout, and only then sets the stream fields.
 * disconnect closes the streams and socket and clears all three fields. The stream getters return
 * null before a successful connect and after disconnect.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TCPConnection implements IStreamConnection {

    /**
     * SO_LINGER timeout in seconds: close waits up to this long for unsent data.
     */
    private static final int LINGER = 2;

    /**
     * Connect timeout in milliseconds, used when CONNECT_TIMEOUT is absent.
     */
    private static final int DEFAULT_CONNECT_TIMEOUT = 1500;

    private static final Logger LOG = Logger.getLogger(TCPConnection.class.getName());

    private final Map<String, Object> m_commInfo;

    private InputStream m_inputStream;

    private OutputStream m_outputStream;

    private Socket m_socket;

    TCPConnection(ConnectInfo connectInfo) {
        Assert.evalAssertion(connectInfo != null);
        Assert.evalAssertion(connectInfo.containsKey("IP_ADDRESS"));
        Assert.evalAssertion(connectInfo.containsKey("TCP_PORT"));

        // Read-only view of the caller's map; IP_ADDRESS and TCP_PORT are checked for presence
        // here, but their values are only read, as Strings, in connect.
        m_commInfo = Collections.unmodifiableMap(connectInfo);
    }

    @Override
    public InputStream getInputStream() {
        return m_inputStream;
    }

    public Socket getSocket() {
        return m_socket;
    }

    @Override
    public OutputStream getOutputStream() {
        return m_outputStream;
    }

    @Override
    public void connect() throws IOException {
        LOG.log(Level.FINEST, "Use system proxies: " + System.getProperty("java.net.useSystemProxies"));
        // Reconnecting closes the previous socket first, so it is not left open when m_socket is
        // replaced.
        if (isConnected()) {
            disconnect();
        }
        final String addressString = m_commInfo.get("IP_ADDRESS") + " " + m_commInfo.get("TCP_PORT");
        LOG.log(Level.FINER, "Trying to connect to " + addressString);
        try {
            InetAddress ipAddress = InetAddress.getByName((String) m_commInfo.get("IP_ADDRESS"));
            // Port and timeout are stored as Strings; a non-numeric value throws
            // NumberFormatException, which none of the catch clauses below handle.
            final int port = Integer.parseInt((String) m_commInfo.get("TCP_PORT"));
            int timeout = DEFAULT_CONNECT_TIMEOUT;
            if (m_commInfo.containsKey("CONNECT_TIMEOUT")) {
                timeout = Integer.parseInt((String) m_commInfo.get("CONNECT_TIMEOUT"));
            }

            LOG.log(Level.FINER, "Connecting to " + ipAddress + " with timeout " + timeout);
            m_socket = createSocket();
            m_socket.setSoLinger(true, LINGER);
            try {
                m_socket.connect(new InetSocketAddress(ipAddress, port), timeout);
            } catch (SocketTimeoutException e) {
                LOG.finer("Socket exception during connect: " + e.getMessage() + ", will retry with higher timeout");
                LOG.log(Level.FINER, "Retry connecting to " + ipAddress + ":" + port + " with timeout " + timeout);
                m_socket = createSocket();
                m_socket.setSoLinger(true, LINGER);
                m_socket.connect(new InetSocketAddress(ipAddress, port), timeout);
            }
            // Streams are taken only after connect succeeds, so a failed attempt leaves the stream
            // fields unchanged.
            m_outputStream = m_socket.getOutputStream();
            m_inputStream = m_socket.getInputStream();
        } catch (IOException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "Can't to connect to " + addressString + " [" + e.toString() + "]");
            }
            throw e;
        } catch (KeyManagementException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "SSL KeyManagementException for connection " + addressString + " [" + e.toString()
                        + "]");
            }
            throw new IOException(e);
        } catch (UnrecoverableKeyException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "SSL UnrecoverableKeyException for connection " + addressString + " ["
                        + e.toString() + "]");
            }
            throw new IOException(e);
        } catch (NoSuchAlgorithmException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "SSL NoSuchAlgorithmException for connection " + addressString + " ["
                        + e.toString() + "]");
            }
            throw new IOException(e);
        } catch (KeyStoreException e) {
            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, "SSL KeyStoreException for connection " + addressString + " [" + e.toString()
                        + "]");
            }
            throw new IOException(e);
        }
        LOG.log(Level.FINE, "Connected to " + m_socket);
    }

    private Socket createSocket() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException, IOException {
        // SSL is used only when SSL_ENABLED is present and parses as true; any other value, such
        // as "yes", gives a plain socket.
        if (m_commInfo.get("SSL_ENABLED") != null
                && Boolean.parseBoolean((String) m_commInfo.get("SSL_ENABLED"))) {
            LOG.info("Using SSL secured TCP connection");
            return new TrustAllSocketFactory().createSocket();
        } else {
            LOG.info("Using non secured TCP connection");
            return new Socket();
        }
    }

    @Override
    public void disconnect() throws IOException {
        LOG.log(Level.FINE, "Disconnecting " + this.m_socket);
        // Streams are closed before the socket; an IOException from any close propagates at once
        // and skips the remaining steps.
        if (m_inputStream != null) {
            m_inputStream.close();
        }
        if (m_outputStream != null) {
            m_outputStream.close();
        }
        m_inputStream = null;
        m_outputStream = null;
        if (m_socket != null) {
            m_socket.close();
        }
        // Clearing the field matters because a closed Socket still reports isConnected as true
        // once it has been connected.
        m_socket = null;
    }

    /**
     * Liefert true wenn die Verbindung geöffnet ist.
     *
     * @return false, solange die {@link #connect()} nicht erfolgreich
     *         ausgeführt wurde sowie nach dem {@link #disconnect()}.
     */
    @Override
    public boolean isConnected() {
        return m_socket != null && m_socket.isConnected();
    }

}
