/*
 * Polls the remote node with asynchronous polling requests in rounds, each run under a lock from
 * the lock manager. For each request the thread waits on the shared sync object until the inner
 * order listener stores the answer. A round ends on a final answer, after the max loop count, or
 * once the period callback has fired; a non-final round restarts at once. After a final round the
 * lock is released and the thread sleeps until the period callback fires. initialize must precede
 * execute, which runs until interrupted or until a Napi4Exception ends it with an error result.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transaction that will send PollAsync commands and wait for the arrival of its response.
 */
@SuppressWarnings("synthetic-access")
final class AsyncPollingTransaction extends TransactionBase {
  static private final Logger LOG = Logger.getLogger(AsyncPollingTransaction.class.getName());

  /** Max PollAsync loop count. */
  private int m_maxLoopCount = -1;

  /** Task timeout. */
  private int m_responseTimeout = -1;

  /** PollAsync period. */
  private int m_pollingPeriod = - 1;

  /**
   * Null before the first schedule, FALSE while a period runs, TRUE once PeriodCallback fires;
   * compared by identity, so null also counts as expired in the inner loop but as nothing to
   * cancel in cleanupCallback.
   */
  private Boolean m_periodExpired;

  private final PeriodCallback m_periodCallback = new PeriodCallback();

  /** Timeout registry. */
  private ITimeoutObserver m_timeoutObserver = TimeoutObserver.getInstance();

  /** Notified when an answer to the message has arrived. */
  private final AsyncPollingOrderListener m_orderListener = new AsyncPollingOrderListener();

  AsyncPollingTransaction(final IOrderFactory orderFactory,
                          final ILockManager lockManager,
                          final IMessageQueue messageQueue) {
    super(lockManager, messageQueue, orderFactory);
  }

  /**
   * All three values must be positive; m_responseTimeout also serves as the initialized flag
   * checked by isInitialized against -1.
   */
  void initialize(final int responseTimeout, final int maxCount, final int period) {
    Assert.evalAssertion(responseTimeout > 0, "Invalid timeout");
    Assert.evalAssertion(maxCount > 0, "Invalid max loop count");
    Assert.evalAssertion(period > 0, "Invalid polling period");
    m_responseTimeout = responseTimeout;
    m_maxLoopCount = maxCount;
    m_pollingPeriod = period;
  }

  @Override
  public List<? extends TransactionResult> execute() {
    Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

    try {
      while (!Thread.interrupted()) {
        if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "starting polling loop");
        // Held for one polling round only and released in the finally below, so the lock is free
        // during the sleep between periods.
        final Object lock = getLockManager().requestLock();
        try {
          /* Initialize loop callback. */
          {
            m_periodExpired = Boolean.FALSE;
            // After m_pollingPeriod ms the observer runs the callback, which both ends the inner
            // loop and wakes the sleep below.
            m_timeoutObserver.schedule(m_periodCallback, m_pollingPeriod);
          }
         
          /* Main polling loop. */
          {
             int loopCount = 0;

             while (true) {
               if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "sending polling request #" + loopCount);

               final IOrder order = getOrderFactory().getAsyncPollingOrder(getMessageQueue(), m_orderListener, m_responseTimeout);
               // The order is registered while the sync monitor is held, then the thread waits on
               // that monitor for the listener bound to the same sync object.
               synchronized (getSync()) {
                 getMessageQueue().register(order);
                 getSync().safeWait();
               }

               /* I want an answer! */
               checkForException(Napi4Exception.class, m_orderListener.getResult());
               ++loopCount;

               final TransactionResult result = m_orderListener.getResult();
               if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "polling result: " + result);
               
               // Example with maxCount 3: three answers of type METHOD_RESULT_REQUEST are not
               // final, so after the third request loopCount reaches 3 and the loop breaks without
               // a final result.
               if (isFinalResult(m_orderListener.getResult())) {
                 break;
               } else if (loopCount >= m_maxLoopCount || m_periodExpired != Boolean.FALSE) {
                 break;
               }
             }

             /* Reached the max loop count or the period end? Start the next loop at once. */
             if (!isFinalResult(m_orderListener.getResult())) {
               // Cancels the pending period callback only if it has not fired; the continue skips
               // the sleep, yet the finally still releases the lock first.
               cleanupCallback();
               continue;
             }
          }
        } catch (Napi4Exception napi4Exception) {
          final ErrorResult errorResult = new ErrorResult(napi4Exception, Napi4Message.POLL_ASYNC_REQUEST, null);

          /* Notify listeners about this error. */
          getListenerSupport().reportError(errorResult);

          return Collections.singletonList(errorResult);
        } finally {
          getLockManager().releaseLock(lock);
          if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "finished polling loop");
        }
 
        /* Sleep until next period has started. */
        synchronized (m_periodCallback) {
          // The loop re-checks the flag after each timed wait, so a spurious wakeup or an early
          // timeout does not end the sleep before the callback sets TRUE.
          while (m_periodExpired == Boolean.FALSE) {
            m_periodCallback.wait(m_pollingPeriod);
          }
        }
      }
      // Reached only when Thread.interrupted() returned true, which clears the flag; the catch
      // below sets it again.
      throw new InterruptedException("AsyncPollingTransaction got interrupted.");
    } catch (InterruptedException exc) {
      LOG.log(Level.FINE, exc.toString());
      Thread.currentThread().interrupt();
    } finally {
      // Runs on every exit, including the early return after a Napi4Exception, so no period
      // callback stays scheduled.
      cleanupCallback();
    }

    return Collections.emptyList();
  }

  private void cleanupCallback() {
    if (m_periodExpired == Boolean.FALSE) {
      m_timeoutObserver.cancel(m_periodCallback);
    }
  }

  private final boolean isInitialized() { return m_responseTimeout != -1; }

  /* Type 2 is an error result, type 1 a regular result. */
  private boolean isFinalResult(final TransactionResult result){
    // An error or a POLL_ASYNC_NOTHING_RESPONSE ends the round; regular answers of the other two
    // accepted types keep it going.
    return result.getType() == TransactionResult.TYPE_ERROR ||
        result.getType() == TransactionResult.TYPE_REGULAR && ((RegularResult) result).getResponseType() == Napi4Message.POLL_ASYNC_NOTHING_RESPONSE;
  }

  final IOrderListener getOrderListener() { return m_orderListener; }
  void setTimeoutObserver(final ITimeoutObserver observer) { m_timeoutObserver = observer; }
  Runnable getPeriodCallback() { return m_periodCallback; }

  /** Callback class that will be notified when the answer to the polling order has arrived. */
  private final class AsyncPollingOrderListener extends OrderListenerBase {
    protected AsyncPollingOrderListener() {
      super(AsyncPollingTransaction.this.getSync());
    }

    @Override
    protected boolean isRegularResponse(final Napi4Message message) {
      return message.getType() == Napi4Message.METHOD_RESULT_REQUEST ||
             message.getType() == Napi4Message.SET_EVENT_REQUEST ||
             message.getType() == Napi4Message.POLL_ASYNC_NOTHING_RESPONSE;
    }

    @Override
    protected void processRegularResponse(final Napi4Message response) {
      setResult(new RegularResult(Napi4Message.POLL_ASYNC_REQUEST, response.getType(), response.getItemIdentifier(), null));
    }

    @Override
    protected void processErrorResponse(final Napi4Message response) {
      // The error result records the item index taken from the error response.
      setResult(createErrorResult(new ErrorResponseException(response.getItemIdentifier().getIndex())));
    }

    @Override
    protected ErrorResult createErrorResult(final Napi4Exception napi4exception) {
      return new ErrorResult(napi4exception, Napi4Message.POLL_ASYNC_REQUEST, null);
    }
  }
  
  /**
   * Callback marking the current polling period as expired and calling {@link Object#notify()} on itself.
   */
  private final class PeriodCallback implements Runnable {
    @Override
    public void run() {
      synchronized (this) {
        // Set under this object's monitor, the same one the sleep in execute waits on, so notify
        // wakes that waiting thread.
        m_periodExpired = Boolean.TRUE;
        // Just notify once!
        this.notify();
      }
    }
  }
}
