package de.galrivio.sopas.communication.sync.transaction;

/**
 * Serialises transactions. A lock from requestLock must be handed to releaseLock on the same
 * thread, which is why the implementations here release it in a finally block.
 */
public interface ILockManager {
  /**
   * Blocks until a new request for a lock is allowed or the current thread is interrupted.
   *
   * @return an object that may be used in the call {@link #releaseLock(Object)}.
   * @throws InterruptedException in case that the waiting thread has been interrupted by another thread.
   */
  Object requestLock() throws InterruptedException;

  /**
   * Interrupts all threads that wait in the method {@link #requestLock()}.
   */
  void interruptWaitingThreads();

  /**
   * Asserts that the thread that passed the given lock equals the current thread. The lock should have been fetched by a call to
   * {@link #requestLock()}.
   *
   * @param lock the lock that must have been acquired by the current thread.
   */
  void releaseLock(Object lock);
}
