package de.galrivio.sopas.utils.timeout;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Schedules callbacks which are run once their timeout has expired.
 * Expiration is checked on every tick of the underlying {@link ITimeProvider}.
 */
public final class TimeoutObserver implements ITickListener, ITimeoutObserver
{
	/**
	 * Tick resolution: a callback runs up to one tick (100 ms) after its expiration time.
	 */
	private final static long TIMER_TICK = 100;		// [ms]


	private static TimeoutObserver ms_instance;

	/**
	 * Returns the single instance of timeout observer,
	 * creating it on first use.
	 */
	public static synchronized TimeoutObserver getInstance()
	{
		if (ms_instance == null) {
			
			final NaturalTimeProvider timeProvider = new NaturalTimeProvider(TIMER_TICK);
			ms_instance = new TimeoutObserver(timeProvider);
		}
		return ms_instance;
	}
	
	
	/**
	 * Class constructor of the timeout detector class.
	 * The timeout detector uses the ticks of the passed time provider
	 * as timer resolution.
	 */
	TimeoutObserver(ITimeProvider timeProvider) {
		
		m_timeProvider = timeProvider;
	}
	
	
	public synchronized void schedule(Runnable callback, long timeout) {
		
		if(LOG.isLoggable(Level.FINE))
			LOG.log(Level.FINE, "Scheduling " + callback + " with timeout=" + timeout);
		
		// Proprietaere Assertion: pruefen ob die Elemente callback bereits vorhanden sind
		for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {

			// A callback must not be scheduled twice while it is pending; cancel removes only the
			// first match.
			Assert.evalAssertion(m_scheduledEntries.get(i).getCallback() != callback);
		}

		final Entry entry = m_entryPool.get();
		// Stored as absolute time: now 1000 plus timeout 250 expires at 1250 and runs on the first
		// tick at or after it.
		entry.initialize(callback, m_timeProvider.currentTimeMillis() + timeout);
		// Registers only when the list goes from empty to non-empty; cancel and tick unregister
		// when it empties again.
		if (m_scheduledEntries.isEmpty()) {
			
			// With the natural provider this also restarts a timer that stopped after idle ticks.
			m_timeProvider.addTickListener(this);
		}
		m_scheduledEntries.add(entry);
	}

	
	public synchronized void cancel(Runnable callback) {
		
		if(LOG.isLoggable(Level.FINE))
			LOG.log(Level.FINE, "Canceling " + callback);
		
		for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {

			if (m_scheduledEntries.get(i).getCallback() == callback) {
				
				m_scheduledEntries.remove(i);
				if (m_scheduledEntries.isEmpty()) {
				
					m_timeProvider.removeTickListener(this);
				}
				break;
			}
		}
	}
	
	
	synchronized int getEntryCount() {
	
		return m_scheduledEntries.size();
	}
	
	
	/**
	 * Performs ticks.
	 * 
	 * <b>Note</b>: This method will keep the exclusive lock on the
	 * TimeoutObserver <b>only</b> while iterating over the scheduled
	 * jobs for detecting expired ones and removing them from the
	 * scheduled job queue. While callbacks are dispatched, the
	 * lock on the {@link TimeoutObserver} is not held anymore!!!
	 */
	public void tick()
	{
		// Read before taking the lock, so entries that expire while the lock is awaited wait for
		// the next tick.
		final long currentTime = m_timeProvider.currentTimeMillis();
		Collection<Entry> expiredEntries = null;
		
		synchronized (this) {
			
			// Scanning backwards fills expiredEntries in reverse order, so later-scheduled
			// callbacks run first.
			for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
				
				Entry entry = m_scheduledEntries.get(i);
				final long expirationTime = entry.getExpirationTime();
				if (expirationTime <= currentTime) {
	
					if (expiredEntries == null) {
						
						expiredEntries = new ArrayList<Entry>();
					}
					expiredEntries.add(entry);
				}
			}
			
			// Alle inzwischen abgelaufenen Jobs aus der Liste entfernen.
			if (expiredEntries != null) {
				
				for (Iterator<Entry> it = expiredEntries.iterator(); it.hasNext(); ) {
					
					// Removal is by identity, since Entry does not override equals.
					m_scheduledEntries.remove(it.next());
				}
				if (m_scheduledEntries.isEmpty()) {
					
					m_timeProvider.removeTickListener(this);
				}
			}
		}
		
		// Und die abgelaufenen Jobs fertig abarbeiten:
		if (expiredEntries != null) {
			
			// Callbacks run outside the lock, so a callback can call schedule or cancel without
			// blocking the observer.
			for (Entry entry : expiredEntries)
			{
				try
				{
					if(LOG.isLoggable(Level.FINE))
						LOG.log(Level.FINE, "Invoking callback " + entry.getCallback());
					entry.getCallback().run();
				}
				catch (Throwable ex)
				{
					// A throwing callback is logged and the remaining expired callbacks still run.
					LOG.log(Level.SEVERE, "Unexpected: " + ex);
				}
			}
		}
	}


	private final EntryDepot m_entryPool = new EntryDepot();
	
	
	private static final class EntryDepot
	{
		private static final int POOL_MAX_SIZE = 5 * 4;
		
		EntryDepot()
		{
			m_pool = new Entry[EntryDepot.POOL_MAX_SIZE];
			m_poolSize = 0;
		}
		
		/**
		 * Reuses the most recently pooled Entry after clearing it, or creates a new one when the
		 * pool is empty.
		 */
		Entry get()
		{
			final Entry result;
			int poolSize = m_poolSize;
			if (poolSize > 0) {
				
				poolSize--;
				m_poolSize = poolSize;
				result = m_pool[poolSize];
				m_pool[poolSize] = null;
				result.reset();
			} else {
				
				result = new Entry();
			}
			return result;
		}
		
		private final Entry[] m_pool;
		private int m_poolSize;
	}
	
	
	private static final class Entry
	{

		private Entry()
		{
			reset();
		}

		void initialize(Runnable callback, long expirationTime)
		{
			Assert.evalAssertion(callback != null);
			
			m_callback = callback;
			m_expirationTime = expirationTime;
		}

		long getExpirationTime()
		{
			return m_expirationTime;
		}

		Runnable getCallback()
		{
			return m_callback;
		}

		void reset()
		{
			// -1 and null mark an entry that holds no scheduled callback.
			m_expirationTime = -1L;
			m_callback = null;
		}
			
		private Runnable m_callback;
		private long m_expirationTime;
	}
	
	
	private final ArrayList<Entry>  m_scheduledEntries = new ArrayList<Entry>();
	private final ITimeProvider m_timeProvider;

	private static final Logger LOG = Logger.getLogger(TimeoutObserver.class.getName());
}
