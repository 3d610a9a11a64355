/*
 * Checks that UDPSocketHolder.disconnect returns and leaves the holder disconnected when a
 * datagram arrives just as the socket closes. The strategy's socket records which thread calls
 * receive. closeSocket first sends one byte to that socket, then spins until the recorded thread
 * is BLOCKED on a monitor, and only then closes it, so the close lands while the receiving thread
 * waits for a lock. The 10-second timeout turns a hang into a test failure.
 */
package de.galrivio.sopas.communication.cola;

import org.junit.Test;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collections;

import static org.junit.Assert.assertFalse;

public class UDPSocketHolderTest {

    @Test(timeout = 10000)
    public void disconnectsWhileADatagramArrives() throws Exception {
        // A one-element array, because the anonymous classes can only capture effectively final
        // locals but must publish the thread.
        final Thread[] receiver = new Thread[1];
        final UDPSocketHolder holder = new UDPSocketHolder(new ConnectInfo(Collections.<String, Object>emptyMap()),
                new IUDPSocketLifecycleStategy() {
                    @Override
                    public DatagramSocket createSocket(ConnectInfo connectInfo) throws IOException {
                        return new DatagramSocket(0, InetAddress.getLoopbackAddress()) {
                            @Override
                            public void receive(DatagramPacket packet) throws IOException {
                                receiver[0] = Thread.currentThread();
                                super.receive(packet);
                            }
                        };
                    }

                    @Override
                    public void closeSocket(DatagramSocket socket, ConnectInfo connectInfo) throws IOException {
                        // A datagram comes in just as disconnect closes the socket.
                        try (DatagramSocket device = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
                            device.send(new DatagramPacket(new byte[] {1}, 1, socket.getLocalSocketAddress()));
                        }
                        // The loop also waits while receiver[0] is still null, since receive may
                        // not have been called yet.
                        while (receiver[0] == null || receiver[0].getState() != Thread.State.BLOCKED) {
                            Thread.yield();
                        }
                        socket.close();
                    }
                });
        holder.connect();
        holder.disconnect();
        assertFalse(holder.isConnected());
    }
}
