/*
 * Wraps another packet connection and forwards every call to it, but after a packet goes out, a
 * sender that finds the receive side busy blocks until that side reports idle or the busy timeout
 * expires. The receive state is written only through the listener returned by getRxStateListener,
 * and connect resets it to idle. Sender and listener share the m_sync lock, with wait on one side
 * and notifyAll on the other.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Tx connection wrapper to delay sending. After a packet has been sent while
 * the receive side reports incoming data, the sender waits until the receive
 * side reports no more data or the busy timeout has elapsed.
 */
final class DelayingTxConnection implements IPacketConnection {
    
    private static final Logger LOG = Logger.getLogger(DelayingTxConnection.class.getName());
    
    private final IPacketConnection m_delegate;
    
    /**
     * Lock guarding m_rxState; sendPacket waits on it and the inner listener notifies on it.
     */
    private final Object            m_sync;
    
    /**
     * Milliseconds, since it is passed to Object.wait(long); it must be positive because wait(0)
     * would block until notified.
     */
    private final int               m_busyTimeout;
    
    private final RxStateListener   m_rxStateListener;
    
    // actual state; must only be tested within synchronization block from m_sync
    private int                     m_rxState;
    
    DelayingTxConnection(IPacketConnection delegate, ConnectInfo info) {
        this.m_rxStateListener = new RxStateListener();
        this.m_sync = new Object();
        Assert.evalAssertion(delegate != null);
        Assert.evalAssertion(info != null);
        Assert.evalAssertion(info.containsKey("BUSY_TIMEOUT"));
        this.m_delegate = delegate;
        // A value such as "200" caps each delayed send at 200 ms; a non-numeric string makes
        // parseInt throw NumberFormatException.
        this.m_busyTimeout = Integer.parseInt((String) info.get("BUSY_TIMEOUT"));
        Assert.evalAssertion(this.m_busyTimeout > 0);
    }
    
    public void connect() throws IOException {
        this.m_delegate.connect();
        // 0 = no data being received
        this.m_rxState = IRxStateListener.STATE_IDLE;
    }
    
    public void disconnect() throws IOException {
        this.m_delegate.disconnect();
    }
    
    public boolean isConnected() {
        return this.m_delegate.isConnected();
    }
    
    public void sendPacket(ByteBuffer packet) throws IOException {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Sending: " + packet);
        }
        // The packet is handed to the delegate before the state check, so only the return to the
        // caller is delayed, not the transmission itself.
        this.m_delegate.sendPacket(packet);
        synchronized (this.m_sync) {
            // 1 = data is being received; wait until it is done or timed out
            if (this.m_rxState == IRxStateListener.STATE_BUSY) {
                final long start;
                // The start time is taken only when FINER is loggable, the same condition under
                // which it is later read.
                if (LOG.isLoggable(Level.FINER)) {
                    start = System.currentTimeMillis();
                } else {
                    start = 0;
                }
                try {
                    // Waiting releases m_sync so stateChanged can run; the wait ends on notify,
                    // timeout or spurious wakeup, and the state is not rechecked afterwards.
                    this.m_sync.wait(this.m_busyTimeout);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; sendPacket then returns normally instead of
                    // throwing.
                    Thread.currentThread().interrupt();
                }
                if (LOG.isLoggable(Level.FINER)) {
                    final long end = System.currentTimeMillis();
                    LOG.log(Level.FINER, "Was waiting for " + (end - start) + " ms");
                }
            }
        }
    }
    
    public void addPacketConnectionListener(PacketConnectionListener listener) {
        this.m_delegate.addPacketConnectionListener(listener);
    }
    
    public void removePacketConnectionListener(PacketConnectionListener listener) {
        this.m_delegate.removePacketConnectionListener(listener);
    }
    
    public void addPacketListener(IPacketListener listener) {
        this.m_delegate.addPacketListener(listener);
    }
    
    public void removePacketListener(IPacketListener listener) {
        this.m_delegate.removePacketListener(listener);
    }
    
    public void addRawReceiveListener(IRawReceiveListener listener) {
        this.m_delegate.addRawReceiveListener(listener);
    }
    
    public void removeRawReceiveListener(IRawReceiveListener listener) {
        this.m_delegate.removeRawReceiveListener(listener);
    }
    
    public void addPacketSendListener(IPacketSendListener listener) {
        this.m_delegate.addPacketSendListener(listener);
    }
    
    public void removePacketSendListener(IPacketSendListener listener) {
        this.m_delegate.removePacketSendListener(listener);
    }
    
    public void addErrorListener(IErrorListener listener) {
        this.m_delegate.addErrorListener(listener);
    }
    
    public void removeErrorListener(IErrorListener listener) {
        this.m_delegate.removeErrorListener(listener);
    }
    
    /**
     * Whoever tracks receive activity must report through this listener; without reports m_rxState
     * stays idle and sends never block.
     */
    IRxStateListener getRxStateListener() {
        return this.m_rxStateListener;
    }
    
    // ***************************** innner classes ****************************
    // *************************************************************************
    
    /**
     * RX data state change listener.
     */
    private final class RxStateListener implements IRxStateListener {
        
        RxStateListener() {
            // nothing to do
        }
        
        public void stateChanged(int newState) {
            synchronized (DelayingTxConnection.this.m_sync) {
                if (LOG.isLoggable(Level.FINER)) {
                    LOG.log(Level.FINER, "State changed: " + newState);
                }
                // Every new state is stored, but only idle wakes the waiters, so a change to busy
                // leaves blocked senders waiting for idle or their timeout.
                DelayingTxConnection.this.m_rxState = newState;
                if (newState == STATE_IDLE) {
                    // notifyAll rather than notify, since several threads may be blocked in
                    // sendPacket at once.
                    DelayingTxConnection.this.m_sync.notifyAll();
                }
            }
        }
    }
}
