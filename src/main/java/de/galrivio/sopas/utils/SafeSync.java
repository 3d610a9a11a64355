package de.galrivio.sopas.utils;

/**
 * Wrapper class to circumvent the problem of lost notifications for waiting
 * threads.
 */
public final class SafeSync {

  private static final int WAIT_TICK = 100;

  /**
   * Sync instance.
   */
  private final Object m_sync = this;

  /**
   * Notify flag.
   */
  private volatile boolean m_notified = false;

  /**
   * Waits until there is a notification.
   * 
   * @throws InterruptedException
   *           The current thread has been interrupted
   */
  public void safeWait() throws InterruptedException {
    synchronized (m_sync) {
      do {
        safeWait(WAIT_TICK);
      } while (!m_notified);
    }
  }

  /**
   * Waits until there is a notification or the time has elapsed.
   * 
   * @param timeout
   *          time to wait in millis
   * @throws InterruptedException
   *           The current thread has been interrupted
   */
  public void safeWait(final long timeout) throws InterruptedException {
    synchronized (m_sync) {
      m_notified = false;
      m_sync.wait(timeout);
    }
  }

  /**
   * Wakes up the "single" thread waiting within {@link #safeWait(long)}.
   */
  public void safeNotify() {
    synchronized (m_sync) {
      m_notified = true;
      m_sync.notify();
    }
  }
}
