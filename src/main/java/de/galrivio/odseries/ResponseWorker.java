package de.galrivio.odseries;

import de.galrivio.sopas.utils.SafeSync;

import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * OD SERIES
 */
public final class ResponseWorker extends Thread
{

	/**
	 * The queue.
	 */
	private final UnboundedFifoBuffer m_queue = new UnboundedFifoBuffer();

	/**
	 * The unlock safe sync object.
	 */

	private final SafeSync m_waitForCompletionSync = new SafeSync();

	/**
	 * Instantiates a new ResponseWorker.
	 */
	public ResponseWorker()
	{
		super(ResponseWorker.class.getName());
	}

	/**
	 * Adds a work item to the queue and wakes up the worker thread.
	 *
	 * @param workItem the work item to run
	 */
	public void enqueue(Runnable workItem)
	{
		// Uses the same monitor as the wait() in run(), so notify() wakes the worker.
		synchronized (this)
		{
			m_queue.add(workItem);
			notify();
		}
	}


	@Override
	public void run()
	{
		while (!isInterrupted())
		{
			try
			{
				Runnable workItem = null;
				synchronized (this)
				{
					// A loop, not an if, so a spurious wakeup waits again.
					while (m_queue.isEmpty())
					{
						wait();
					}

					workItem = (Runnable) m_queue.remove();
				}

				// Runs outside the lock, so enqueue() is not blocked while an item runs.
				workItem.run();
				// Skipped when the item throws; the catch below logs it and the loop goes on.
				synchronized (m_waitForCompletionSync)
				{
					m_waitForCompletionSync.safeNotify();
				}
			}
			catch (InterruptedException e)
			{
				// Ends the thread; items still queued never run.
				break;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
