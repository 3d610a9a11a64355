/*
 * Checks that a TCPConnection with SSL enabled completes an exchange only with a server whose
 * certificate the platform trust store accepts. The test makes a self-signed key pair with the JDK
 * keytool and serves it from a loopback TLS echo socket. It then calls echoes twice: first with no
 * trust store set, which must fail, and then with the javax.net.ssl trust store properties
 * pointing at that same keystore, which must succeed.
 */
package de.galrivio.sopas.communication.cola;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrustAllSocketFactoryTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void talksOnlyToAServerThatThePlatformTrusts() throws Exception {
        final File keyStore = new File(m_folder.getRoot(), "server.p12");
        final Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keyStore.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "server",
                "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1", "-validity", "2")
                .inheritIO().start();
        // A nonzero exit means no keystore was written, so the test stops here instead of failing
        // later in load.
        assertEquals(0, keytool.waitFor());
        final KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, "secret".toCharArray());
        }
        final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        // The null trust managers and random source fall back to the defaults; the server only has
        // to present its own key.
        context.init(keys.getKeyManagers(), null, null);

        // Port 0 picks a free port, and binding to the loopback address keeps the server off other
        // interfaces.
        try (ServerSocket server = context.getServerSocketFactory().createServerSocket(0, 1,
                InetAddress.getLoopbackAddress())) {
            // For each client, the server writes back the first byte it reads. SSLException is a
            // subclass of IOException, so it must be caught first: a refused handshake keeps the
            // loop accepting, while any other failure, such as the server socket closing at the
            // end of the try block, ends the thread.
            final Thread echo = new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        client.getOutputStream().write(client.getInputStream().read());
                    } catch (SSLException refused) {
                        // the client did not trust the server
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM alive while it still waits in accept.
            echo.setDaemon(true);
            echo.start();

            // A self-signed certificate that no one has trusted is refused.
            assertFalse(echoes(server.getLocalPort()));

            System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "secret");
            try {
                assertTrue(echoes(server.getLocalPort()));
            } finally {
                // The properties are cleared in finally, so later tests in the same JVM do not
                // inherit the trust store.
                System.clearProperty("javax.net.ssl.trustStore");
                System.clearProperty("javax.net.ssl.trustStorePassword");
            }
        }
    }

    /**
     * Sends the byte 7 and reports whether the same byte comes back. An SSLException during the
     * write or the read counts as a refusal, and disconnect runs on every path out of the try.
     */
    private static boolean echoes(int port) throws IOException {
        final Map<String, String> info = new HashMap<String, String>();
        info.put("IP_ADDRESS", "127.0.0.1");
        info.put("TCP_PORT", String.valueOf(port));
        info.put("SSL_ENABLED", "true");
        final TCPConnection connection = new TCPConnection(new ConnectInfo(info));
        connection.connect();
        try {
            connection.getOutputStream().write(7);
            connection.getOutputStream().flush();
            // A read of -1 at end of stream also gives false.
            return connection.getInputStream().read() == 7;
        } catch (SSLException refused) {
            return false;
        } finally {
            connection.disconnect();
        }
    }
}
