package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Transaction for changing the activation state of one or several events
 */
final class SetEventStateTransaction extends TransactionBase {

    private static final Logger LOG = Logger.getLogger(SetEventStateTransaction.class.getName());
	/** Recycle bin, try recycle command buffer instances */
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

	/** Order Listener */
	private final SetEventStateOrderListener m_orderListener =
		new SetEventStateOrderListener();

	/** Transaction results, returned by execute() method */
	private final ArrayList<TransactionResult> m_results =
		new ArrayList<TransactionResult>();

	/** array of event identifiers */
	private ItemIdentifier[] m_eventIdentifiers;

	/** Current event identifier; used for error reporting */
	private ItemIdentifier m_currentEventIdentifier;
	
	/** argument (activation status, processed for each event index) */
	private final ByteBuffer m_args;

	/** timeout; -1 while not initialized */
	private int m_timeout;

    /**
     * Default constructor.
     * (package visibility!)
     * @param factory order factory
     * @param lockManager lock manager associated with this transaction
     * @param msgQueue the message queue to be used by this class
     */
    SetEventStateTransaction(IOrderFactory factory, ILockManager lockManager, IMessageQueue msgQueue) {
        // The base constructor takes lock manager, message queue and factory in that order, which
        // differs from the order of this constructor's parameters.
        super(lockManager, msgQueue, factory);
        // -1 marks the transaction as not initialized; initialize() accepts only a positive
        // timeout, so a stored timeout never equals -1.
        m_timeout = -1;
        // The transaction owns this buffer; initialize() empties and refills it, so one instance
        // can be initialized again.
        m_args = new ByteBuffer();
    }

    /**
     * Preconditions: at least one event identifier, no null entries, non-null arguments and a
     * timeout above zero. The same argument bytes are sent for every event.
     */
    void initialize(ItemIdentifier[] eventIndices, ByteBuffer eventArgs, int timeout) {
        // Clears the access-mode helper held by the base class.
        super.initialize();

        if ( LOG.isLoggable(Level.FINER) ){
            LOG.log(Level.FINER, " ; eventArgs = " + eventArgs + " ; timeout = " + timeout);
        }

        // check and save argument values
        Assert.evalAssertion(eventIndices.length > 0, "Invalid number of event indices");
        // Only checks the entries, so walking backwards gives the same outcome.
        for ( int i = eventIndices.length - 1 ; i >= 0 ; i-- ) {
            Assert.evalAssertion(null != eventIndices[i], "Invalid event index");
        }
        // Shallow copy: replacing entries in the caller's array afterwards does not change the
        // events sent, but the identifier objects themselves are shared.
        m_eventIdentifiers = new ItemIdentifier[eventIndices.length];

        System.arraycopy(
                eventIndices,
                0,
                m_eventIdentifiers,
                0,
                eventIndices.length);

        Assert.evalAssertion(eventArgs != null);
        // Reset before appending so bytes from an earlier initialize() are not sent again.
        m_args.reset();
        m_args.append(eventArgs);
        Assert.evalAssertion(timeout > 0, "Invalid timeout");
        // Storing the timeout is what makes isInitialized() return true.
        m_timeout = timeout;

        // Cleared so an error raised before the first order cannot name an event from an earlier
        // run.
        setCurrentEventIdentifier(null);
    }

    /**
     * Sends one order per event, one after another, while holding the lock. A device error
     * response is reported and the loop goes on. A protocol, connect or timeout error ends the
     * loop, and the remaining events are not sent.
     */
    public java.util.List<TransactionResult> execute() {

        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

        // clear old results
        m_results.clear();

        // Catches an InterruptedException from requestLock() or from waiting for a response.
        try {
            // wait & lock
            Object lockObject = getLockManager().requestLock();
            // The finally block below releases the lock on every path once it has been acquired.
            try {

                for (int eventIndex = 0 ; eventIndex < m_eventIdentifiers.length ; eventIndex++) {

        
                    // Set before the order is created, because the listener's createErrorResult()
                    // and the catch block below read it to name the failing event.
                    setCurrentEventIdentifier(m_eventIdentifiers[eventIndex]);

                    // create order
                    IOrder order =
                        getOrderFactory().getSetEventStateOrder(
                            getMessageQueue(),
                            m_orderListener,
                            m_eventIdentifiers[eventIndex],
                            m_args,
                            m_timeout);

                    if ( LOG.isLoggable(Level.FINE) ){
                        LOG.log(Level.FINE, "eventIndex = " + m_eventIdentifiers[eventIndex] + " ; args = " + m_args + " ; timeout = " + m_timeout);
                    }
                    
                    // Registering inside the block that also waits means the listener's
                    // setResult(), which locks the same object, cannot notify before this thread
                    // waits.
                    synchronized (getSync()) {

                        // register new order
                        getMessageQueue().register(order);

                        // wait for order processing
                        getSync().safeWait();
                    }
                    
                        // check for runtime exception
                        TransactionResult result = m_orderListener.getResult();
                        // These three causes are thrown to the catch below, which ends the loop
                        // for all remaining events.
                        checkForException(ProtocolException.class, result);
                        checkForException(ConnectException.class, result);
                        checkForException(TimeoutException.class, result);        
    
                        // type 2: error result
                        if (result.getType() == TransactionResult.TYPE_ERROR) {
                            // A device error response does not stop the loop; the next event is
                            // still sent.
                            getListenerSupport().reportError((ErrorResult) result);
                        }
    
                        m_results.add(result);
                }
            }
            catch (Napi4Exception e) {

                // The aborting error becomes the last result and names the event that was current.
                // The listener's own result for that event is not added.
                ErrorResult result =
                    new ErrorResult(
                        e,
                        Napi4Message.SET_EVENT_STATE_REQUEST,
                        getCurrentEventIdentifier());
                getListenerSupport().reportError(result);
                m_results.add(result);
            }
            finally {

                // Cleared while the lock is still held.
                setCurrentEventIdentifier(null);

                // unlock
                getLockManager().releaseLock(lockObject);
                if ( LOG.isLoggable(Level.FINER) && !m_results.isEmpty() ){
                    LOG.log(Level.FINER, "result = " + m_results.get(m_results.size() - 1));
                }
            }
            
        }
        catch (InterruptedException e) {
            // The results gathered before the interrupt are still returned.
            LOG.log(Level.FINE, e.toString()); 
            // Restores the interrupt flag so the caller can see the interrupt.
            Thread.currentThread().interrupt();
        }
        // A copy, so the next execute() does not change a list that has already been returned.
        return new ArrayList<TransactionResult>(m_results);
    }

	
	/**
	 * Order listener which handles the responses of SetEventState-Requests
	 */
    private final class SetEventStateOrderListener extends OrderListenerBase {

        /** constructor. */
        protected SetEventStateOrderListener() {
            // Subclass fields are initialized after the base constructor has run, so getSync()
            // already returns the base's object here. This listener therefore wakes the thread
            // waiting in execute().
            super(getSync());
        }
    
        /** 
         * check if result is a SetEventStateResponse.
         */
        protected boolean isRegularResponse(Napi4Message msg) {
            return msg.getType() == Napi4Message.SET_EVENT_STATE_RESPONSE;
        }
    
        /** 
         * process SetEventStateResponse: evaluates resultdata and sets <code>result</code>.
         */
        protected void processRegularResponse(Napi4Message msg) {
    
                // The buffer is borrowed from the recycle bin and handed back in finally, even if
                // reading the data or building the result throws.
                ByteBuffer data = (ByteBuffer) RECYCLE_BIN.getObject();
                try {
                    msg.getDataInto(data);
                    setResult(
                        new RegularResult(
                            Napi4Message.SET_EVENT_STATE_REQUEST,
                            msg.getType(),
                            msg.getItemIdentifier(),
                            data));
                }
                finally {
                    RECYCLE_BIN.putObject(data);
                }
        }
    
        /**
         * evaluate error response for set event state order: 
         * 	 EventIndexError, plc returned error for the given <code>itemIdentifier</code>
         */
        protected void processErrorResponse(Napi4Message msg) {
            // Only the index goes into the exception; the result names the event through
            // createErrorResult().
            setResult(
                createErrorResult(
                    new ErrorResponseException(
						msg.getItemIdentifier().getIndex())));
        }
        
        /** create error result for set event state order. */
        protected ErrorResult createErrorResult(Napi4Exception e) {
            // Uses the current event identifier, which execute() sets before each order and clears
            // afterwards.
            return new ErrorResult(
                e,
                Napi4Message.SET_EVENT_STATE_REQUEST,
                getCurrentEventIdentifier());
        }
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
     * @return the current (set event state) - order listener
     */
    final IOrderListener getSetEventStateOrderListener(){
        return m_orderListener;
    }
	
	/**
	 * @return event index which is currently being processed
	 */
	private final ItemIdentifier getCurrentEventIdentifier() {
		return m_currentEventIdentifier;
	}
	
	/**
	 * Sets the current event index
	 * @param currentEventIdentifier The m_currentEventIdentifier to set.
	 */
	private final void setCurrentEventIdentifier(ItemIdentifier currentEventIdentifier) {
		m_currentEventIdentifier = currentEventIdentifier;
	}
}
