package de.galrivio.sopas.utils.timeout;

import de.galrivio.sopas.utils.ListenerSupport;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class implements a {@link ITimeProvider} representing the
 * (realtime) system time (i.e. System.currentTimeMillis()). Ticks
 * are emitted at regular intervals, but automatically suspended when
 * no listener is attached (and resumed whenever there are listeners
 * attached again).
 */
final class NaturalTimeProvider implements ITimeProvider
{

	NaturalTimeProvider(long tickInterval)
	{
		m_period = tickInterval;
		m_timer = null;
	}

	
	public long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	
	public void addTickListener(ITickListener listener)
	{
		m_tickListenerSupport.addListener(listener);
		// Clears the count so that a timer nearing its idle limit does not stop right after a
		// listener joins.
		m_emptyTickCount = 0;
		
		// Start the timer if it is not running yet.
		startTimer();
	}
	
	
	public void removeTickListener(ITickListener listener)
	{
		m_tickListenerSupport.removeListener(listener);
	}

	
	private synchronized void startTimer()
	{
		if (m_timer == null)
		{
			m_timer = new Timer(TimeoutObserver.class.getName());
			// The first tick comes one period after start, then one every period.
			m_timer.schedule(new TickTask(), m_period, m_period);
		}
	}
	
	
	private synchronized void stopTimer()
	{
		if (m_timer != null)
		{
			m_timer.cancel();
			// A cancelled Timer cannot be reused, so it is dropped and startTimer creates a fresh
			// one.
			m_timer = null;
		}
	}
	
	
	/** Timer task forwarding each timer event to the tick listeners. */
	private final class TickTask extends TimerTask
	{
		public void run()
		{
			m_tickListenerSupport.tick();
		}
	}
	
	
	/** Dispatches ticks and stops the timer after several ticks without listeners. */
	private final class TickListenerSupport extends ListenerSupport<ITickListener>
	{

		void tick()
		{
			final Object[] listeners = getListenerArray();
			if (listeners.length == 0) {
				
				m_emptyTickCount++;
				// With 5 empty ticks at a 100 ms period, the timer stops after about 500 ms
				// without listeners.
				if (m_emptyTickCount >= MAX_NUMBER_OF_EMPTY_TICKS) {
					
					synchronized (NaturalTimeProvider.this) {
						if (getListenerArray().length == 0) {
							stopTimer();
						}
					}
				}
			} else {
				
				m_emptyTickCount = 0;
				for (int idx = 0; idx < listeners.length; idx++) {
					
					((ITickListener)listeners[idx]).tick();
				}
			}
		}
	}

	
	private final long m_period;
	
	private TickListenerSupport m_tickListenerSupport = new TickListenerSupport();
	
	private Timer m_timer;

	private final static int MAX_NUMBER_OF_EMPTY_TICKS = 5;

	private int m_emptyTickCount = 0;
}
