package de.galrivio.sopas.communication.sync.transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.BoundedFifoBuffer;
import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * This class holds the lock e.g. preventing multiple creation of commands at the same time.
 * 
 * It is implemented as a ticketing system: if a thread wants to acquire a lock, it goes into a queue. 
 * Only the thread on top of the queue can be associated with the lock.
 * An entry leaves the queue when its lock is released or its waiting thread is interrupted.
 */
public final class LockManager implements ILockManager {
	
	/**
	 * At most 10 spare entries are kept; entries released while the pool is full are dropped.
	 */
	private static final int ENTRY_POOL_SIZE = 10;
	/**
	 * Waits are bounded so the interrupt flag is polled at least every 200 ms, even without a
	 * notifyAll.
	 */
	private static final long WAIT_TICK = 200;
	private static final Logger LOG = Logger.getLogger(LockManager.class.getName());
	/**
	 * Static, so lock names are numbered across all LockManager instances.
	 */
	private static int ms_lockCnt;
	private final Buffer m_waitingQueue;
	private final Buffer m_entryPool;

	/**
	 * Default constructor.
	 */
	public LockManager() {
		// The buffer is synchronized, but compound steps and wait/notify also hold its monitor
		// explicitly.
		m_waitingQueue = BufferUtils.synchronizedBuffer(new UnboundedFifoBuffer());
		m_entryPool = BufferUtils.synchronizedBuffer(new BoundedFifoBuffer(ENTRY_POOL_SIZE));
	}

	/**
	 * This method requests the lock of this object. The aquisition of the lock is possible, if
	 * the calling thread is waiting first in the queue of threads waiting for this lock.
	 * 
	 * @return the lock for this object.
	 * @throws InterruptedException if the thread is interrupted while waiting for the lock.
	 */
	public Object requestLock() throws InterruptedException {
		if (LOG.isLoggable(Level.FINER))
			LOG.log(Level.FINER, "Entering requestLock [" + Thread.currentThread().getName() + "]");
		synchronized (m_waitingQueue) {
			final Entry entry = obtainEntry(Thread.currentThread());
			if (LOG.isLoggable(Level.FINER))
				LOG.log(Level.FINER, "Enqueuing " + entry.getLock() + " [" + Thread.currentThread().getName() + "]");
			
			m_waitingQueue.add(entry);
			// Only the entry at the head of the queue owns the lock; entries are compared by
			// identity.
			while (m_waitingQueue.get() != entry) {
				// Cancelling removes this thread's entry and returns it to the pool, so a dead
				// entry never blocks the queue.
				if (Thread.interrupted()) {
					m_waitingQueue.remove(entry);
					releaseEntry(entry);
					throw new InterruptedException();
				}
				try {
					m_waitingQueue.wait(WAIT_TICK);
				}
				catch (final InterruptedException ignore) {
					/*
					 * We interrupt here to make sure that the next iteration calls 
					 * Thread.interrupted() once more in order to properly cancel the lock 
					 * acquisition.
					 * We propagate this exception here in order to not swallow it.
					 */
					Thread.currentThread().interrupt();
				}
			}

			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "Leaving requestLock: " + entry.getLock() + " [" + Thread.currentThread().getName() + "]");
			// The returned object is the entry's name, and releaseLock compares it by identity, so
			// exactly this object must be passed back.
			return entry.getLock();
		}
	}

	/**
	 * This method releases the lock of this object.
	 * 
	 * @param lock
	 *            the lock previously returned by <code>requestLock()</code>
	 * @throws IllegalStateException
	 *             if the thread calling this method isn't the thread that acquired
	 *             this lock.
	 */
	public void releaseLock(final Object lock) {
		synchronized (m_waitingQueue) {
			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "releaseLock: " + lock + " [" + Thread.currentThread().getName() + "]");
			// Only the owner of the head entry may release, and only with its own lock object; an
			// empty queue also throws.
			if (m_waitingQueue.isEmpty() || ((Entry) m_waitingQueue.get()).getLock() != lock
					|| ((Entry) m_waitingQueue.get()).getOwner() != Thread.currentThread()) {
				throw new IllegalStateException();
			}
			final Entry entry = (Entry) m_waitingQueue.remove();
			// Wakes the waiters so the new head proceeds without waiting out its tick.
			m_waitingQueue.notifyAll();
			releaseEntry(entry);
		}
	}

	/**
	 * This method interrupts all threads waiting in the queue for this object's lock,
	 * except the calling thread.
	 */
	public void interruptWaitingThreads() {
		synchronized (m_waitingQueue) {
			LOG.log(Level.FINE, "Going to interrupt waiting threads: ");
			for (final Iterator it = m_waitingQueue.iterator(); it.hasNext();) {
				final Entry entry = (Entry) it.next();
				final Thread owner = entry.getOwner();  
				// A thread already holding the lock is interrupted too, but it keeps the lock
				// until releaseLock.
				if (owner != Thread.currentThread()) {
					LOG.log(Level.FINER, "Interrupting thread " + owner.getName());
					owner.interrupt();
				}
			}
		}
	}

	private final Entry obtainEntry(final Thread requester) {
		Entry retVal = null;
		// New entries get a fresh name such as "Lock1" or "Lock2". Pooled entries keep their old
		// name and only change owner.
		if (m_entryPool.isEmpty()) {
			retVal = new Entry();
			retVal.init("Lock" + (++ms_lockCnt), requester);
		}
		else {
			retVal = (Entry) m_entryPool.remove();
			retVal.init(retVal.getLock(), requester);
		}
		return retVal;
	}

	private final void releaseEntry(final Entry entry) {
		// The size check avoids adding to a full BoundedFifoBuffer, which would throw.
		if (m_entryPool.size() < ENTRY_POOL_SIZE)
			m_entryPool.add(entry);
	}

	/**
	 * Returns the live queue; iterating it must hold the queue's monitor, as the methods here do.
	 */
	Collection<Entry> getWaitingQueue() {
		return m_waitingQueue;
	}

	/**
	 * Pooled lock-entry for waiting-queue.
	 */
	private final class Entry {

		private Object m_lock;
		private Thread m_owner;

		Entry() {
		}

		/**
		 * Assigns the lock object and the thread owning this entry.
		 * 
		 * @param lock
		 * @param owner
		 */
		void init(final Object lock, final Thread owner) {
			m_lock = lock;
			m_owner = owner;
		}
		
		Object getLock() {
			return m_lock;
		}
		
		Thread getOwner() {
			return m_owner;
		}
	}
}
