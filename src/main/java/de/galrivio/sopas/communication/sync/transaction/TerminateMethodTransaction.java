package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides a synchronous method for terminating a method
 * on the PLC.
 */
final class TerminateMethodTransaction extends TransactionBase {

    private static final Logger LOG = Logger.getLogger(TerminateMethodTransaction.class.getName());

    /** Order Listener */
	private final TerminateMethodOrderListener m_orderListener =
		new TerminateMethodOrderListener();

	/** R: Methodindex as parameter */
	private ItemIdentifier m_methodIdentifier;

	/** timeout for order listener; -1 while not initialized */
	private int m_timeout;

    /**
     * Default constructor.
     * @param orderFactory in use
     * @param lockManager for locking of transaction
     * @param msgQueue for order registration
     */
    TerminateMethodTransaction(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue msgQueue) {
        // Arguments are passed in the order the base constructor expects: lock manager, queue,
        // factory.
        super(lockManager, msgQueue, orderFactory);
        // -1 marks the transaction as not initialized until initialize() stores a positive
        // timeout.
        m_timeout = -1;
    }

    /**
     * Only the timeout is checked; it must be above zero. Storing it marks the transaction as
     * initialized.
     */
    void initialize(ItemIdentifier methodIdentifier, int timeout) {
        super.initialize();

        // check and save argument values
        m_methodIdentifier = methodIdentifier;
        Assert.evalAssertion(timeout > 0, "Invalid timeout");
        m_timeout = timeout;
    }

    /**
     * execute transaction.
     */
    public List<TransactionResult> execute() {

        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

        // Stays null if the thread is interrupted before a result arrives; execute() then returns
        // an empty list.
        TransactionResult transRes = null;

        try {
            // wait & lock
            Object lockObject = getLockManager().requestLock();
            try {

                // create order
                IOrder order = getOrderFactory().getTerminateMethodOrder(
                    getMessageQueue(),
                    m_orderListener,
                    m_methodIdentifier,
                    m_timeout);

                // Registering and waiting under the same lock that setResult() takes means the
                // response cannot notify before this thread waits.
                synchronized (getSync()) {

                    // register new order
                    getMessageQueue().register(order);

                    // wait for order processing
                    getSync().safeWait();
                }

                transRes = m_orderListener.getResult();
            }
            catch (ConnectException e) {
                // A lost connection is turned into an error result for this method instead of
                // being thrown.
                transRes =
                    new ErrorResult(
                        e,
                        Napi4Message.TERMINATE_METHOD_REQUEST,
                        m_methodIdentifier);
            }
            finally {
    
                // Errors are reported here, before the lock is released. A null result, as after
                // an interrupt, reports nothing.
                if ( null != transRes) {
                    // type 2: error result
                    if (transRes.getType() == TransactionResult.TYPE_ERROR) {
                        getListenerSupport().reportError((ErrorResult) transRes);
                    }
                }
    
                // unlock
                getLockManager().releaseLock(lockObject);
            }
        }
        catch (InterruptedException e) {
            LOG.log(Level.FINE, e.toString()); 
            Thread.currentThread().interrupt();
        }
        
        // Returns at most one result; both lists returned are immutable.
        return (null != transRes) ? Collections.singletonList(transRes) : Collections.<TransactionResult>emptyList();
    }

    /**
     * 
     * @return initialization state of transaction
     */
    private final boolean isInitialized() {
        return m_timeout != -1;
    }
    
    /**
     * 
     * @return the current order listener
     */
    final IOrderListener getOrderListener(){
        return m_orderListener;
    }

	/**
     * Order listener which is called to process terminateMethod responses
     */
    private final class TerminateMethodOrderListener extends OrderListenerBase {
    
        /** constructor. */
        protected TerminateMethodOrderListener() {
            // Subclass fields are initialized after the base constructor has run, so getSync()
            // returns the object that execute() waits on.
            super(getSync());
        }
        
        /** 
         * check if result is a <code>TerminateMethodResponse</code>.
         */
        protected boolean isRegularResponse(Napi4Message msg) {
            return msg.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE;
        }
        
        /** 
         * process TerminateMethodResponse: sets <code>OrderListenerBase.result</code>
         */
        protected void processRegularResponse(Napi4Message msg) {
            // A terminate response carries no data that is kept, so the result gets null data.
            setResult(
                new RegularResult(
                    Napi4Message.TERMINATE_METHOD_REQUEST,
                    msg.getType(),
                    msg.getItemIdentifier(), null));
        }
    
        /**
         * evaluate error response for terminate order: 
         * 	 MethodIndexError, plc returned error for the given parameters
         */
        protected void processErrorResponse(Napi4Message msg) {
            setResult(
                createErrorResult(
                    new ErrorResponseException(
						msg.getItemIdentifier().getIndex())));
        }

        /** create error result for terminate order. */
        protected ErrorResult createErrorResult(Napi4Exception e) {
            // The error always names the method passed to initialize().
            return new ErrorResult(
                e,
                Napi4Message.TERMINATE_METHOD_REQUEST,
                m_methodIdentifier);
        }
    }
}
