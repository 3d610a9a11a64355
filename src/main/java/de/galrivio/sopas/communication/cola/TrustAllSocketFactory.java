/*
 * Provides an SSLSocketFactory whose sockets use a TLS context built around the platform's default
 * X509 trust manager. The constructor gets the TrustManagerFactory for the default algorithm and
 * initializes it with the default trust store. It then wraps the first trust manager in one that
 * forwards every call unchanged, and initializes the context with that wrapper. Every
 * socket-creating and cipher-suite method asks the context's own socket factory, so all sockets
 * made here share the same trust settings.
 */
package de.galrivio.sopas.communication.cola;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SocketFactory whose sockets trust the certificates that the platform's default trust store trusts.
 */
public class TrustAllSocketFactory extends SSLSocketFactory {

    /**
     * Created during field initialization, before the constructor body runs. If no TLS
     * implementation is available, getInstance throws NoSuchAlgorithmException, which the
     * constructor declares.
     */
    SSLContext m_sslContext = SSLContext.getInstance("TLS");

    /**
     * CTOR
     * 
     * @throws NoSuchAlgorithmException
     * @throws KeyManagementException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    public TrustAllSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException,
            UnrecoverableKeyException {
        super();
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        // Takes the first trust manager and casts it. This assumes the default algorithm yields an
        // X509TrustManager at index zero; otherwise the cast throws ClassCastException.
        final X509TrustManager platform = (X509TrustManager) factory.getTrustManagers()[0];
        // Each method forwards to the platform manager, so certificate checks throw exactly when
        // the platform's checks throw.
        X509TrustManager manager = new X509TrustManager() {

            /** {@inheritDoc} */
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return platform.getAcceptedIssuers();
            }

            /** {@inheritDoc} */
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkServerTrusted(chain, authType);
            }

            /** {@inheritDoc} */
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkClientTrusted(chain, authType);
            }
        };
        // Null key managers and a null random source leave both to the defaults of the installed
        // security providers.
        m_sslContext.init(null, new TrustManager[] { manager }, null);
    }

    /** {@inheritDoc} */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException,
            UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes s.
        return m_sslContext.getSocketFactory().createSocket(s, host, port, autoClose);
    }

    /** {@inheritDoc} */
    @Override
    public String[] getDefaultCipherSuites() {
        // The context's factory is fetched on each call rather than kept in a field.
        return m_sslContext.getSocketFactory().getDefaultCipherSuites();
    }

    /** {@inheritDoc} */
    @Override
    public String[] getSupportedCipherSuites() {
        return m_sslContext.getSocketFactory().getSupportedCipherSuites();
    }

    /** {@inheritDoc} */
    @Override
    public Socket createSocket() throws IOException {
        return m_sslContext.getSocketFactory().createSocket();
    }

    /** {@inheritDoc} */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return m_sslContext.getSocketFactory().createSocket(host, port);
    }

    /** {@inheritDoc} */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return m_sslContext.getSocketFactory().createSocket(host, port);
    }

    /** {@inheritDoc} */
    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
            UnknownHostException {
        return m_sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);
    }

    /** {@inheritDoc} */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return m_sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }
}
