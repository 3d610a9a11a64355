package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.ICola2OrderFactory;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The transaction handles the exchange of cola2 messages with a remote node depending on an actual transaction order.
 */
@SuppressWarnings("synthetic-access")
final class DXTransaction extends TransactionBase {
  static private final Logger LOG = Logger.getLogger(DXTransaction.class.getName());
  /**
   * This is a shared pool of ByteBuffers. One buffer is borrowed per response and returned after
   * use.
   */
  static private final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

  /** Transaction timeout. */
  private int m_timeout = - 1;

  /** Class instance whose method will be called if a transaction response message has been received.  */
  private final DXScanOrderListener m_orderListener = new DXScanOrderListener();
  
  /** The transaction will send a CoLa2 Message with this virtual number. */
  private int m_interfaceNumber = -1;

  /**
   * Creates a new instance.
   *
   * @param orderFactory {@link IOrderFactory} that will be used to create Order instances; must be an {@link ICola2OrderFactory}.
   * @param lockManager {@link ILockManager} that will be used to synchronize with the AsyncMsgKernel
   * @param messageQueue {@link IMessageQueue} that run the transaction
   */
  DXTransaction(final IOrderFactory orderFactory,
                final ILockManager lockManager,
                final IMessageQueue messageQueue) {
    super(lockManager, messageQueue, orderFactory);
    // execute casts the factory to ICola2OrderFactory, so any other factory is rejected here.
    Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
  }

  void initialize(final int timeout, final int interfaceNumber) {
    if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Initializing:  timeout = "+timeout);
    Assert.evalAssertion(timeout > 0, "Invalid timeout");
    // -1 and higher are accepted. For example, -1 passes and -2 fails.
    Assert.evalAssertion(interfaceNumber > -2, "Invalid Interface Number");
    
    m_interfaceNumber = interfaceNumber;
    m_timeout = timeout;
  }

  @Override
  public List<TransactionResult> execute() {
    Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

    final Object myLock;
    // This stays null if the lock wait is interrupted or the request throws Napi4Exception. In
    // those cases the caller gets null and the error reaches listeners only.
    List<TransactionResult> resultCopy = null;

    try {
      myLock = getLockManager().requestLock();
      try {
        getListenerSupport().progress(0);
        final IOrder order = ((ICola2OrderFactory)getOrderFactory()).getDXScanOrder(getMessageQueue(), m_orderListener, m_timeout,m_interfaceNumber);

        try {
          final long timerStart;
          synchronized (getSync()) {
            // The start time is read only when FINE logging will use it. Otherwise it is 0.
            timerStart = LOG.isLoggable(Level.FINE) ? System.currentTimeMillis() : 0;

            // Registering inside the monitor keeps the listener's safeNotify from firing before
            // safeWait.
            m_orderListener.getResults().clear();
            getMessageQueue().register(order);
            getSync().safeWait();
          }
          // A copy of the listener's list is returned.
          resultCopy = new ArrayList<TransactionResult>(m_orderListener.getResults());

          if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Processed Remote Scan. Result: " + resultCopy + " [Duration = " + (System.currentTimeMillis() - timerStart) + " ms]");
          }
        } catch (Napi4Exception napi4Exception) {
         final ErrorResult errorResult = new ErrorResult(napi4Exception, Napi4Message.DX_SCAN_REQUEST, null);
         getListenerSupport().reportError(errorResult);
        }
      } finally {
        // The lock is released even when the wait is interrupted or the order fails.
        getLockManager().releaseLock(myLock);
      }
    } catch (InterruptedException exc) {
      LOG.log(Level.FINE, exc.toString());
      // The interrupt status is restored after catching InterruptedException.
      Thread.currentThread().interrupt();
    }
    return resultCopy;
  }

  final DXScanOrderListener getOrderListener() { return m_orderListener; }
  final boolean isInitialized() { return m_timeout != -1; }

  /**
   * Orderlistener-class that will be notified if the tranasction response message has finally arrived. It will process the server''s response and
   * notify the waiting thread.
   */
  private final class DXScanOrderListener extends OrderListenerBase {
    /** List that stores results. */
    private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();

    /**
     * Constructs a new instance bound to the sync object of the enclosing transaction.
     */
    protected DXScanOrderListener() {
      super(DXTransaction.this.getSync());
    }

    @Override
    public void notifyFinished() {
      super.notifyFinished();
      // After the base class has finished, the thread blocked in execute is woken.
      getSync().safeNotify();
    }

    @Override
    protected boolean isRegularResponse(final Napi4Message message) {
      return message.getType() == Napi4Message.DX_SCAN_RESPONSE;
    }

    @Override
    protected void processRegularResponse(final Napi4Message napi4Message) {
      // The buffer comes from the pool. The finally block returns it even if getDataInto throws.
      final ByteBuffer byteBuffer = (ByteBuffer)RECYCLE_BIN.getObject();
      try {
        napi4Message.getDataInto(byteBuffer);
        m_results.add(new RegularResult(Napi4Message.DX_SCAN_RESPONSE, napi4Message.getType(), napi4Message.getItemIdentifier(), byteBuffer));
      } finally {
        RECYCLE_BIN.putObject(byteBuffer);
      }
    }

    @Override
    protected void processErrorResponse(final Napi4Message napi4Message) {
      // Error responses are added to the same list as regular ones, one entry per response.
      m_results.add(createErrorResult(new ErrorResponseException(napi4Message.getItemIdentifier().getIndex())));
    }

    @Override
    protected ErrorResult createErrorResult(final Napi4Exception napi4exception) {
      return new ErrorResult(napi4exception, Napi4Message.DX_SCAN_REQUEST, null);
    }

    public ArrayList<TransactionResult> getResults() {
      return m_results;
    }

  }

}
