/*
 * Runs tasks on thread pools kept per calling thread: a thread's first call creates that thread's
 * own pool of the kind it asks for, normal or daemon, and later calls reuse it. Every submit,
 * execute, size query and shutdown acts only on the caller's pool, so one thread's shutdown or
 * queue size never reflects another thread's tasks.
 */
package de.galrivio.sopas.zero.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * Provides a separate thread pool for each calling thread
 */
public final class GlobalExecutor
{

	/**
	 * Idle time in milliseconds after which a worker ends; core threads end too because
	 * allowCoreThreadTimeOut is set.
	 */
	static final long THREAD_TIMEOUT = 10000L;
	/**
	 * Example: 8 available processors give 32 workers per pool, a fixed count since core and
	 * maximum size are both set to this.
	 */
	static final int NUM_THREADS = 4 * Runtime.getRuntime().availableProcessors();

	private GlobalExecutor()
	{
	}

	public static <T> Future<T> submit(Callable<T> callable)
	{
		return EXECUTORS.get().submit(callable);
	}

	public static <T> Future<T> submitAsDaemon(Callable<T> callable)
	{
		return DAEMON_EXECUTORS.get().submit(callable);
	}

	public static void execute(Runnable runnable)
	{
		EXECUTORS.get().execute(runnable);
	}

	public static void executeAsDaemon(Runnable runnable)
	{
		DAEMON_EXECUTORS.get().execute(runnable);
	}

	public static int getPoolSize()
	{
		return EXECUTORS.get().getPoolSize();
	}

	public static int getDaemonPoolSize()
	{
		return DAEMON_EXECUTORS.get().getPoolSize();
	}

	public static int getQueueSize()
	{
		return EXECUTORS.get().getQueue().size();
	}

	public static int getDaemonQueueSize()
	{
		return DAEMON_EXECUTORS.get().getQueue().size();
	}

	public static Future<?> submit(Runnable runnable)
	{
		return EXECUTORS.get().submit(runnable);
	}

	public static Future<?> submitAsDaemon(Runnable runnable)
	{
		return DAEMON_EXECUTORS.get().submit(runnable);
	}

	public static void shutdown()
	{
		// After shutdown the thread-local keeps this pool, so later submits from the same thread
		// are rejected; the pools of other threads are untouched.
		EXECUTORS.get().shutdown();
	}

	public static void shutdownDaemons()
	{
		DAEMON_EXECUTORS.get().shutdown();
	}

	private static final ThreadLocal<ThreadPoolExecutor> EXECUTORS = new ExecutorThreadLocal(false);
	private static final ThreadLocal<ThreadPoolExecutor> DAEMON_EXECUTORS = new ExecutorThreadLocal(true);

	private final static class ExecutorThreadLocal extends ThreadLocal<ThreadPoolExecutor>
	{
		private final boolean m_daemonThreads;

		ExecutorThreadLocal(boolean daemonThreads)
		{
			m_daemonThreads = daemonThreads;
		}

		@Override
		protected ThreadPoolExecutor initialValue()
		{
			// With an unbounded queue the pool never grows past its core size, and extra tasks
			// wait in the queue.
			ThreadPoolExecutor threadPoolExecutor =
					new ThreadPoolExecutor(NUM_THREADS, NUM_THREADS,
							THREAD_TIMEOUT, TimeUnit.MILLISECONDS,
							new LinkedBlockingQueue<Runnable>(),
							new ThreadFactory()
							{
								private AtomicInteger m_count = new AtomicInteger();

								public Thread newThread(Runnable r)
								{
									// The name uses the thread that triggers worker creation, e.g.
									// "GE-main-1", with a counter kept per pool.
									Thread t = new Thread(r, "GE-" + Thread.currentThread().getName() + "-" + m_count.incrementAndGet());
									t.setDaemon(m_daemonThreads);
									return t;
								}
							});

			threadPoolExecutor.allowCoreThreadTimeOut(true);

			return threadPoolExecutor;
		}

	};
}
