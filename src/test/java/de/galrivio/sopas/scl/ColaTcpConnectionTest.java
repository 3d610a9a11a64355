/*
 * Runs each test twice through the Parameterized runner, once for each addressing mode from
 * modes(). Before each test, a ColaTcpDeviceStandIn is built from the CID description with a login
 * password, and a connection to its port on the loopback address is opened. After each test, the
 * connection is disconnected first and the ColaTcpDeviceStandIn is closed second. The tests cover
 * reads, writes and method calls, an error answer and a missing answer, a write that needs login,
 * and a connection whose first connect failed.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DASRTException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The README example: a CoLa B connection over TCP to a device stand-in on 127.0.0.1, by name and by index. */
@RunWith(Parameterized.class)
public class ColaTcpConnectionTest {

    /**
     * A classpath resource, shared with the description provider and the ColaTcpDeviceStandIn so
     * that both sides use one device description.
     */
    private static final URL CID = ColaTcpConnectionTest.class.getResource("/sopas/TestDevice.xml");

    private ColaTcpDeviceStandIn m_standIn;
    private IConnection m_connection;
    private IDADevice m_device;

    /**
     * The name pattern labels each run with its mode, for example "BY_NAME".
     */
    @Parameterized.Parameters(name = "{0}")
    public static ColaAddressingMode[] modes() {
        return new ColaAddressingMode[] {ColaAddressingMode.BY_NAME, ColaAddressingMode.BY_INDEX};
    }

    /**
     * The runner sets this public field after construction, before the Before method runs.
     */
    @Parameterized.Parameter
    public ColaAddressingMode m_mode;

    @Before
    public void connect() throws Exception {
        // The second argument is the password that login must match;
        // writesAProtectedVariableOnlyAfterLogin uses the same text.
        m_standIn = new ColaTcpDeviceStandIn(new CIDDescriptionProvider(CID, false).getDescription(null, null), "secret");
        m_connection = new ConnectionFactory(new CIDDescriptionProvider(CID, false)).createConnection(
                new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), m_standIn.getPort(), ColaDialect.COLA_B)
                        .colaAddressingMode(m_mode).build());
        m_connection.connect();
        m_device = m_connection.getRootDevice();
    }

    @After
    public void disconnect() throws Exception {
        m_connection.disconnect();
        m_standIn.close();
    }

    @Test
    public void readsWritesAndInvokesOnTheDevice() throws Exception {
        // The device name comes from the device ident in the CID.
        assertEquals("TestSensor", m_connection.toColaConnection().getDeviceInfo(m_device).getDeviceIdent().getName());
        IDAVariable label = m_device.getVariable("Label");
        IDANode value = label.read();
        assertEquals("hi", value.getString());

        value.setString("abc");
        label.write(value);
        // Checks the value on the device side, so a write that only changed a local copy would
        // fail here; the next line checks it by reading back over the connection.
        assertEquals("abc", m_standIn.getDevice().getVariable("Label").read().getString());
        assertEquals("abc", label.read().getString());

        IDAMethod reset = m_device.getMethod("Reset");
        IDANode args = reset.createArgs();
        args.getChild("level").setNumber((short) 2);
        // The ok field of the method's return struct must be false for level 2.
        assertFalse(reset.invoke(args).getChild("ok").getBoolean());
    }

    @Test
    public void reportsAnErrorTelegramAndAMissingAnswer() throws Exception {
        // Without Gain on the device side, the read gets an error answer, and its error number, 3,
        // arrives through DASRTException.
        m_standIn.remove("Gain");
        try {
            m_device.getVariable("Gain").read();
            fail();
        } catch (DASRTException e) {
            assertEquals(3, e.getErrorNumber());
        }

        // With the device silent, the read waits for the connection's timeout, so this part of the
        // test takes at least that long.
        m_standIn.setSilent(true);
        try {
            m_device.getVariable("Label").read();
            fail();
        } catch (DAConnectionException e) {
            // no answer within the timeout
        }
    }

    @Test
    public void writesAProtectedVariableOnlyAfterLogin() throws Exception {
        IDAVariable counter = m_device.getVariable("Counter");
        IDANode value = counter.read();
        value.setNumber(9L);
        try {
            // Counter is read at the level the connection starts with, but writing it at that
            // level throws DAAccessException.
            counter.write(value);
            fail();
        } catch (DAAccessException e) {
            // Run may not write it
        }
        // A wrong password makes login return false instead of throwing.
        assertFalse(m_device.login(DAUserLevel.MAINTENANCE, "wrong"));
        assertTrue(m_device.login(DAUserLevel.MAINTENANCE, "secret"));
        counter.write(value);
        assertEquals(9L, m_standIn.getDevice().getVariable("Counter").read().getNumber());
    }

    @Test
    public void connectsOnFirstUseAfterAConnectToAnUnreachableDeviceFailed() throws Exception {
        // Binding to port 0 and closing the socket again gives a port that nothing listens on, so
        // the connect below is refused.
        final ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final int port = unused.getLocalPort();
        unused.close();
        final IConnection connection = new ConnectionFactory(new CIDDescriptionProvider(CID, false)).createConnection(
                new ColaTCPSettings.Builder(InetAddress.getLoopbackAddress(), port, ColaDialect.COLA_B)
                        .colaAddressingMode(m_mode).build());
        try {
            connection.connect();
            fail();
        } catch (IOException e) {
            // the device is not there yet
        }

        // The device comes up on that port.
        try (ServerSocket device = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            // Each accepted client is joined to the ColaTcpDeviceStandIn's port by two pipe
            // threads, one for each direction, so the device answers on the port that failed
            // before.
            final Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        final Socket client = device.accept();
                        final Socket standIn = new Socket(InetAddress.getLoopbackAddress(), m_standIn.getPort());
                        pipe(client.getInputStream(), standIn.getOutputStream());
                        pipe(standIn.getInputStream(), client.getOutputStream());
                    }
                } catch (IOException closed) {
                    // test over
                }
            });
            acceptor.setDaemon(true);
            acceptor.start();

            // connect is not called again after the failure, so this read must set up the
            // connection itself.
            assertEquals("hi", connection.getRootDevice().getVariable("Label").read().getString());
            connection.disconnect();
        }
    }

    /**
     * Copies in to out on a daemon thread until end of stream or an IOException; the sockets are
     * never closed here, and the threads end when either side closes.
     */
    private static void pipe(final InputStream in, final OutputStream out) {
        final Thread thread = new Thread(() -> {
            try {
                in.transferTo(out);
            } catch (IOException closed) {
                // one side closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
