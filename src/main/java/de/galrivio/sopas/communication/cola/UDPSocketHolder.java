/*
 * Owns one datagram socket and a receiver thread, and passes received datagrams and errors on to
 * listeners. connect creates the socket through the lifecycle strategy and starts run on a new
 * thread. run blocks in receive, copies each datagram into a recycled ByteBuffer and dispatches it
 * while holding this object's monitor. disconnect closes the socket through the strategy, which
 * ends receive, and then waits for the thread to finish. send and the dispatch step use the same
 * monitor, so a send never overlaps a listener call.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

class UDPSocketHolder implements IUDPSocketHolder, Runnable {

    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    /**
     * Size of both the send buffer and the receive buffer. DatagramPacket truncates a received
     * datagram longer than 4096 bytes, and send expects packets of at most this size.
     */
    private static final int BUF_LENGTH = 4096;

    private final DatagramListenerSupport m_datagramListenerSupport = new DatagramListenerSupport();
    private final ErrorListenerSupport m_errorListenerSupport = new ErrorListenerSupport();

    /**
     * One send buffer reused by every send; because send is synchronized, two callers cannot
     * overwrite it at the same time.
     */
    private final byte[] m_txBuf = new byte[BUF_LENGTH];

    private final ConnectInfo m_connectInfo;

    private DatagramSocket m_socket;
    private final IUDPSocketLifecycleStategy m_socketLifecycleStategy;
    private Thread m_thread;

    UDPSocketHolder(ConnectInfo connectInfo, IUDPSocketLifecycleStategy strategy) {
        m_connectInfo = connectInfo;
        m_socketLifecycleStategy = strategy;
    }

    @Override
    public final synchronized void connect() throws IOException {
        if (!isConnected()) {
            m_socket = m_socketLifecycleStategy.createSocket(m_connectInfo);
            // disconnect must have cleared the thread from an earlier connect before a new thread
            // starts.
            Assert.evalAssertion(m_thread == null);
            m_thread = new Thread(this);
            m_thread.start();
        }
    }

    @Override
    public final synchronized void disconnect() throws IOException {
        if (isConnected()) {
            try {
                // close() must be done first so that recvfrom() will terminate
                m_socketLifecycleStategy.closeSocket(m_socket, m_connectInfo);
                // wait() instead of join() gives up the monitor, which a receiver holding a datagram needs to end
                while (m_thread.isAlive()) {
                    // The notify after each dispatched datagram wakes this wait early; otherwise
                    // the loop re-checks every 10 ms.
                    wait(10);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early; the finally block still clears the thread and
                // socket references.
                m_errorListenerSupport.onError(null, e);
            } finally {
                Assert.evalAssertion(m_thread != null);
                Assert.evalAssertion(!m_thread.isAlive());
                m_thread = null;
                m_socket = null;
            }
        }
    }

    @Override
    public final boolean isConnected() {
        // Not synchronized: reads the socket field without taking the monitor.
        return m_socket != null;
    }

    @Override
    public final synchronized void send(ByteBuffer packet, SocketAddress peer) throws IOException {
        if (!isConnected()) {
            throw new IOException("not connected.");
        }
        // Copies the whole packet to the start of m_txBuf and sends exactly that many bytes.
        packet.copyInto(m_txBuf, 0, 0, packet.getSize());
        m_socket.send(new DatagramPacket(m_txBuf, packet.getSize(), peer));
    }

    @Override
    public final void addDatagramListener(IDatagramListener listener) {
        m_datagramListenerSupport.addListener(listener);
    }

    @Override
    public final void removeDatagramListener(IDatagramListener listener) {
        m_datagramListenerSupport.removeListener(listener);
    }

    @Override
    public final void addErrorListener(IErrorListener listener) {
        m_errorListenerSupport.addListener(listener);
    }

    @Override
    public final void removeErrorListener(IErrorListener listener) {
        m_errorListenerSupport.removeListener(listener);
    }

    @Override
    public final void run() {
        DatagramPacket datagrampacket = new DatagramPacket(new byte[BUF_LENGTH], BUF_LENGTH);
        try {
            while (true) {
                // Blocks until a datagram arrives; once disconnect has the strategy close the
                // socket, this throws and the loop ends.
                m_socket.receive(datagrampacket);
                synchronized (this) {
                    // The buffer is sized to the received length and goes back to the bin after
                    // dispatch, so listeners must not keep it after onReceive returns.
                    ByteBuffer recyclable = (ByteBuffer)RECYCLE_BIN.getObject(datagrampacket.getLength());
                    try {
                        recyclable.append(datagrampacket.getData(), datagrampacket.getOffset(), datagrampacket.getLength());
                        m_datagramListenerSupport.onReceive(recyclable);
                        this.notify();
                    } finally {
                        RECYCLE_BIN.putObject(recyclable);
                    }
                }
            }
        } catch (IOException e) {
            // Closing the socket in disconnect makes receive throw, so error listeners also get an
            // error on a regular disconnect.
            m_errorListenerSupport.onError(null, e);
        } finally {
            // Closes the socket even when the loop ends because receive failed without a
            // disconnect.
            m_socket.close();
        }
    }
}
