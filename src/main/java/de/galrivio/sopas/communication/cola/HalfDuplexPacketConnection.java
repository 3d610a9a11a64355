package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * A packet connection in half duplex mode
 * 
 * 
 */
final class HalfDuplexPacketConnection extends PacketConnectionBase {

  /**
   * If sending a packet while disconnected is requested, the operation is delayed up to
   * RECREATION_TIME * LOOP_CNT_MAX milliseconds
   */
  private static final int RECREATION_TIME = 50;

  private static final int LOOP_CNT_MAX = 2;

  private static final String DISCONNCTED = "Disconncted.";

  private static final Logger LOG = Logger.getLogger(HalfDuplexPacketConnection.class.getName());

  /**
   * The response timeout
   */
  private final int m_timeout;

  /**
   * The delegated connection
   */
  private final IPacketConnection m_delegate;

  /**
   * The listener registered at the delegate
   */
  private final ErrorListener m_errorListener = new ErrorListener();

  /**
   * The worker thread executing the l_sync.notify();
   */
  private Worker m_worker;

  /**
   * C'tor specifying the delegate and timeout
   * 
   * @param delegate the delegate connection
   * @param timeout the receive timeout in milliseconds
   */
  public HalfDuplexPacketConnection(IPacketConnection delegate, int timeout) {
    m_delegate = delegate;
    m_timeout = timeout;
    /*
     * Start connection in disconnected state
     */
    m_worker = null;
  }

  /**
   * Sends a packet
   * <ul>
   * <li>If the connection is not connected, the send is retried after a short delay
   * <li>If the connection is still not connected, an exception is thrown
   * </ul>
   */
  public void sendPacket(ByteBuffer packet) throws IOException {

    LOG.log(Level.FINER, "Entering send() for packet: " + packet);

    // At most LOOP_CNT_MAX attempts with a RECREATION_TIME pause after each, so a disconnected
    // caller waits about 2 * 50 = 100 ms before the IOException.
    for (int i = 0; i < LOOP_CNT_MAX; i++) {

      // An interrupt that is already pending stops the retries and falls through to the
      // IOException.
      if (Thread.interrupted())
        break;

      try {
        // Checking and sending under the same monitor as connect() and disconnect() keeps m_worker
        // from being cleared between the check and the send.
        synchronized (this) {
          if (isConnected()) {
            sendPacket0(packet);
            return;
          }
        }
        try {
          Thread.sleep(RECREATION_TIME);
        } catch (InterruptedException e) {
          // Nothing was sent; restores the interrupt flag and falls through to the IOException.
          Thread.currentThread().interrupt();
          break;
        }
      } catch (InterruptedException e) {
        // Restores the interrupt flag so the caller can still see it.
        Thread.currentThread().interrupt();
        return;
      }
    }

    throw new IOException(DISCONNCTED);

  }

  /**
   * Installs a listener for this one request only; a reply is passed to the worker, which wakes
   * the sender through l_sync.
   */
  private synchronized void sendPacket0(ByteBuffer packet) throws IOException, InterruptedException {
    final Object l_sync = new Object();

    PacketConnectionListener listener = new PacketConnectionListener() {

      public void receivingPacket(ByteBuffer received) {

        LOG.log(Level.FINER, "Received packet: " + received);

        // The received bytes are appended into a new buffer before being handed to the worker
        // thread.
        final ByteBuffer l_incomingPacket = new ByteBuffer().append(received);

        /*
         * Push up in worker thread
         */
        m_worker.enqueue(new Runnable() {

          public void run() {
            // The sender is woken before the listeners get the packet, so the wait ends as soon as
            // the reply is queued and run.
            synchronized (l_sync) {
              l_sync.notify();
            }

            getConnectionListenerSupport().receivingPacket(l_incomingPacket);

            LOG.log(Level.FINER, "Pushed up packet: " + l_incomingPacket);
          }
        });
      }
    };

    try {
      // The listener is added before sending so that a quick reply is not missed.
      m_delegate.addPacketConnectionListener(listener);

      /*
       * No check, whether connected. Sending and listener install is always an atomic operation to not synchronize on
       * incoming packet. This implies, that connect and disconnect must be done in synchronized section.
       */

      if (m_worker == null)
        throw new IOException(DISCONNCTED);

      // l_sync is held from send until wait() releases it, so the worker's notify cannot fire
      // before the sender is waiting.
      synchronized (l_sync) {

        m_delegate.sendPacket(packet);

        LOG.log(Level.FINE, "Sent packet: " + packet);

        // Returns after m_timeout ms even when no reply came; a timeout raises no exception here.
        l_sync.wait(m_timeout);

        /*
         * Wait some time and relase sync in order to empty rx queue
         */
        Thread.sleep(RECREATION_TIME);
      }

    } finally {
      // Always removed, also on exceptions, so listeners do not pile up on the delegate.
      m_delegate.removePacketConnectionListener(listener);
    }

  }

  /**
   * Connects the delegate
   */
  public void connect() throws IOException {

    synchronized (this) {

      m_delegate.connect();
      m_delegate.addErrorListener(m_errorListener);

      // Only one worker per connection; a repeated connect() keeps the running worker.
      if (m_worker == null) {
        m_worker = new Worker();
        m_worker.start();
      }
    }
  }

  /**
   * Disconnects the delegate giving the worker thread some time to finish a rx operation
   */
  public void disconnect() throws IOException {
    synchronized (this) {
      try {
        // The pause gives the worker time to deliver a packet that is still queued before it is
        // interrupted.
        Thread.sleep(RECREATION_TIME);
        if (m_worker != null) {
          m_worker.interrupt();
          m_worker.join();
        }
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } finally {
        // Runs even if the join was interrupted, so state is reset and the delegate is always
        // disconnected.
        m_worker = null;
        m_delegate.removeErrorListener(m_errorListener);
        m_delegate.disconnect();
      }
    }
  }

  public boolean isConnected() {
    return m_delegate.isConnected();
  }

  /**
   * Get the worker thread for testing
   * 
   * @return the worker thread
   */
  Worker getWorker() {
    return m_worker;
  }

  /**
   * One thread that runs queued tasks in FIFO order, so received packets are passed up in arrival
   * order.
   */
  final static class Worker extends Thread {

    /*
     * FIFO queue, guarded by m_sync
     */
    private final UnboundedFifoBuffer m_queue = new UnboundedFifoBuffer();

    private final SafeSync m_sync = new SafeSync();

    public Worker() {
      super(Worker.class.getName());
    }

    public void enqueue(Runnable runnable) {
      synchronized (m_sync) {
        m_queue.add(runnable);
        m_sync.safeNotify();
      }
    }

    public void run() {

      while (!isInterrupted()) {
        try {
          Runnable runnable;

          synchronized (m_sync) {
            // The loop guards against wakeups while the queue is still empty.
            while (m_queue.isEmpty()) {
              m_sync.safeWait();
            }

            runnable = (Runnable) m_queue.remove();
          }

          runnable.run();

        } catch (InterruptedException e) {
          // Setting the flag again ends the run loop at the next check.
          Thread.currentThread().interrupt();
        } catch (Exception e) {
          // Other failures of a task are printed and the worker goes on with the next task.
          e.printStackTrace();
        }
      }
    }
  }

  private final class ErrorListener implements IErrorListener {

    public void onError(String error, Throwable throwable) {
      getErrorListenerSupport().onError(error, throwable);
    }
  }
}
