package de.galrivio.sopas.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Executes all submitted tasks on one dedicated worker thread.
 */
public class SingleThreadedExecutor {

  private static final Logger LOG = Logger.getLogger(SingleThreadedExecutor.class.getName());

  private final ScheduledExecutorService m_executor;
  private Thread m_workerThread;

  /**
   * Creates a new {@link SingleThreadedExecutor} instance.
   * 
   * @param name
   *          The name of the worker thread
   */
  public SingleThreadedExecutor(final String name) {
    m_executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(final Runnable r) {
        m_workerThread = new Thread(r, name);
        return m_workerThread;
      }
    });
  }

  /**
   * Checks if the current {@link Thread} is the worker thread.
   * 
   * @return <code>true</code> if the current method call is in the worker
   *         {@link Thread}.
   */
  public boolean isExecutorThread() {
    return Thread.currentThread() == m_workerThread;
  }

  /**
   * Submit a {@link Callable} for later execution.
   * 
   * @param callable
   *          Callable is queued until worker thread is free
   */
  public void invokeLater(final Callable<?> callable) {
    m_executor.submit(new Runnable() {
      @Override
      public void run() {
        try {
          callable.call();
        } catch (final Throwable t) {
          LOG.log(Level.WARNING, "Callable queued by invokeLater failed", t);
        }
      }
    });
  }

  /**
   * Submit a {@link Callable} to the worker thread and wait for the
   * {@link Callable#call()} to be executed. If the current thread is the worker
   * thread {@link Callable#call()} will be executed immediately. If an
   * {@link Exception} is thrown by the execution of the {@link Callable} it is
   * wrapped in a {@link ExecutionException} and rethrown.
   * 
   * @param <T>
   *          The return type of the {@link Callable}
   * @param callable
   *          The {@link Callable} to be executed on the worker thread
   * @return The return value of the {@link Callable}
   * @throws InterruptedException
   *           Waiting for the {@link Callable} is interrupted by an
   *           {@link InterruptedException}
   * @throws ExecutionException
   *           An {@link Exception} was thrown by the {@link Callable}
   */
  public <T> T invokeAndWait(final Callable<T> callable) throws InterruptedException, ExecutionException {
    if (isExecutorThread()) {
      try {
        return callable.call();
      } catch (final Exception e) {
        throw new ExecutionException(e);
      }
    } else {
      final Future<T> future = m_executor.submit(callable);
      return future.get();
    }
  }

  /**
   * Shuts down the worker thread of this {@link SingleThreadedExecutor}.
   */
  public void shutdownNow() {
    m_executor.shutdownNow();
  }

}
