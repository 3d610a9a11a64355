package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.AccessModeException;
import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.SafeSync;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * base class for synchronous transactions.
 */
abstract class TransactionBase implements ITransaction {

    private static final Logger LOG = Logger.getLogger(TransactionBase.class.getName());
    
	/** Recycle bin, try recycle allocated buffer instances */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

    /**
	 * access mode item identifier to be used for internal login & logout:
	 * method identifier for "SetAccessMode"  (hard coded) 
	 */
	final static ItemIdentifier MTH_SETACCESSMODE = ItemIdentifier.createInstance(0, "SetAccessMode");
	/**
	 * access mode item identifier to be used for internal login & logout:
	 * method identifier for "Run" (hard coded)
	 */
	final static ItemIdentifier MTH_RUN = ItemIdentifier.createInstance(2, "Run");
    
    /** reuseable regular transaction result for successful login */  
    private final static RegularResult REGULAR_LOGIN_RESULT =
    new RegularResult(
        Napi4Message.METHOD_INVOCATION_REQUEST,
        Napi4Message.METHOD_INVOCATION_RESPONSE,
        MTH_SETACCESSMODE, null);  
   
    /** reuseable regular transaction result for successful logout */  
    private final static RegularResult REGULAR_LOGOUT_RESULT =
    new RegularResult(
        Napi4Message.METHOD_INVOCATION_REQUEST,
        Napi4Message.METHOD_INVOCATION_RESPONSE,
        MTH_RUN, null);

    /** 
     * constructor. 
     * 
     * @param lockManager for access lock
     * @param msgQueue for order registration
     * @param orderFactory for order creation
     */
    TransactionBase(ILockManager lockManager, IMessageQueue msgQueue, IOrderFactory orderFactory) {
        m_lockManager = lockManager;
        m_msgQueue = msgQueue;
        m_orderFactory = orderFactory;
    }

    /** initialize transaction. */
    protected void initialize() {
        // Each subclass's initialize() calls this first, so a helper from an earlier login does
        // not carry over.
        m_accessModeHelper = null;
    }

    /** 
     * Safe synchronization object, use this attribute to synchronize
     * safely on the current thread. 
     */
    private final SafeSync m_sync = new SafeSync();
    
	/** Order Listener */
	private final SetAccessModeOrderListener m_setAccessModeOrderListener =
		new SetAccessModeOrderListener(m_sync);
	
	/** Order Listener */
	private final RunOrderListener m_runOrderListener =
		new RunOrderListener(m_sync);

    /** current access mode helper used in application thread for restricted mode */
	private IAccessModeHelper m_accessModeHelper = null;

    /**
     * Listener Support. is used to report transaction errors, 
     * received events and progress information.  
     */
    private final TransactionListenerSupport m_listenerSupport =
        new TransactionListenerSupport();
    
    /**
     * Every execute() holds this lock for the whole exchange, so transactions sharing the manager
     * run one at a time.
     */
    private final ILockManager m_lockManager;

    /** our message queue. filled by construction */
    private final IMessageQueue m_msgQueue;
    
    /** the order factory. filled by construction */
    private final IOrderFactory m_orderFactory;

    public final void addTransactionListener(TransactionListener listener){
        m_listenerSupport.addListener(listener);   
    }

    public final void removeTransactionListener(TransactionListener listener){
        m_listenerSupport.removeListener(listener);   
    }


    /**
     * 
     * 
     * @return the lock manager
     */
    protected final ILockManager getLockManager() {
        return m_lockManager;
    }

    /**
     * 
     * @return the message queue in use
     */
    protected final IMessageQueue getMessageQueue() {
        return m_msgQueue;
    }

    /**
     * method trying to perform a login.
     *
     * @param accessModeHelper helper
     * @param timeoutInMS timeout  
     * 
     * @throws Napi4Exception plc returned error
     * @throws InterruptedException if current Thread was interrupted
     */
    protected void performLogin(IAccessModeHelper accessModeHelper,
        int timeoutInMS) throws InterruptedException, Napi4Exception {

        // Must be set before the order is registered, because SetAccessModeOrderListener reads it
        // when the response arrives. It is cleared only after a login that throws nothing.
        m_accessModeHelper = accessModeHelper;

        // Borrowed from the recycle bin and always handed back in the finally block.
        ByteBuffer loginArgs = (ByteBuffer) RECYCLE_BIN.getObject();
        try {

            accessModeHelper.getLoginArgumentsInto(loginArgs);

            IOrder order = getOrderFactory().getLoginLogoutOrder(
                    getMessageQueue(),
                    m_setAccessModeOrderListener,
                    MTH_SETACCESSMODE,
                    loginArgs,
                    timeoutInMS);

            // Registering and waiting under m_sync means setResult(), which locks m_sync, cannot
            // notify before this thread waits.
            synchronized (m_sync) {
                ((OrderListenerBase) m_setAccessModeOrderListener).m_result = null;
                getMessageQueue().register(order);
                // wait for order processing
                do {
                    m_sync.safeWait();
                }
                while (m_setAccessModeOrderListener.getResult() == null);
            }
        }
        finally {
            // recycle argument buffer
            RECYCLE_BIN.putObject(loginArgs);
        }

        // unvalidated result
        if (m_setAccessModeOrderListener.getResult() != null) {
            // Napi4Exception.class matches every cause. A device error, a transport error and a
            // rejected login (AccessModeException) are all thrown. A null result throws nothing.
            checkForException(
                Napi4Exception.class,
                m_setAccessModeOrderListener.getResult());
        }

        //-- finish successful login attempt
        m_accessModeHelper = null;
    }

    /**
     * method trying to perform a logout.
     *
     * @param timeoutInMS timeout  
     * 
     * @throws InterruptedException if current Thread was interrupted 
     */
    protected void performLogout(int timeoutInMS) throws InterruptedException {

        // The Run order carries no arguments.
        IOrder order =
            getOrderFactory().getLoginLogoutOrder(
                getMessageQueue(),
                m_runOrderListener,
                MTH_RUN,
                null,
                timeoutInMS);

        synchronized (m_sync) {

            // A lost connection ends the logout quietly and the method returns normally.
            try {
                // register new order
                getMessageQueue().register(order);
                // wait for order processing
                do {
                    // The loop goes on waiting until the Run listener holds a result, so waking up
                    // without a result does not end the wait.
                    m_sync.safeWait();
                }
                while (m_runOrderListener.getResult() == null);
            }
            catch ( ConnectException e ) {
                // ok, connection lost
                LOG.log(Level.FINE, "Logout failed: " + e);
            }
        }
    }

    /**
     * check if <code>result</code> is an Exception result. In this case if cause 
     * matches the given exception class then the cause is thrown. 
     * 
     * @param check if class of check param is <code>result</code>s cause, the 
     * cause will get thrown 
     * @param result check this result
     * @throws Napi4Exception
     */
    protected final void checkForException(Class<? extends Exception> check, TransactionResult result) throws Napi4Exception {

        // type 2: error result
        if (result.getType() == TransactionResult.TYPE_ERROR) {

            // isAssignableFrom also matches subclasses of the checked class, not only the exact
            // class.
            Napi4Exception cause = ((ErrorResult) result).getCause();
            if ( check.isAssignableFrom(cause.getClass()) ) {
                throw cause;
            }
        }
    }

    /**
     * 
     * @return safe synchronization object to be used by spawned threads
     */
    protected final SafeSync getSync() {
        return m_sync;
    }

    /**
     * 
     * @return the order factory in use
     */
    protected final IOrderFactory getOrderFactory(){
        return m_orderFactory;
    }
    
    /**
     * 
     * @return the listener support
     */
    protected final TransactionListenerSupport getListenerSupport(){
        return m_listenerSupport;
    }
    
    /**
     * 
     * @return the current 'set access mode' order listener
     */
    final IOrderListener getSetAccessModeOrderListener(){
        return m_setAccessModeOrderListener;
    }

    /**
     * 
     * @return the current 'run' order listener
     */
    final IOrderListener getRunOrderListener(){
        return m_runOrderListener;
    }

	/**
	 * Order listener which is called to process Run (logout) responses
	 */
	private final static class RunOrderListener extends OrderListenerBase {
	
		/** constructor. */
		protected RunOrderListener(SafeSync sync) {
			super(sync);
		}
		
		/** 
		 * check if result is the method result of <code>Run</code>.
		 */
		protected boolean isRegularResponse(Napi4Message msg) {
			// Only a method result for Run counts as a regular response. Any other message that is
			// not an error response becomes a protocol error.
			return (msg.getType() == Napi4Message.METHOD_RESULT_REQUEST) &&
                MTH_RUN.matches(msg.getItemIdentifier());
		}
		
		/** 
		 * process Run response: sets <code>OrderListenerBase.result</code> to the logout result
		 */
		protected void processRegularResponse(Napi4Message msg) {
			// A shared constant; a successful logout carries no per-call data.
			setResult(REGULAR_LOGOUT_RESULT);
		}
	
	    /**
		 * evaluate error response for Run order: 
		 * 	 MethodIndexError, plc returned error for the given parameters
		 */
		protected void processErrorResponse(Napi4Message msg) {
			setResult(
                createErrorResult(
                    new ErrorResponseException(
						msg.getItemIdentifier().getIndex())));
		}
 
	    /** create error result for Run order. */
		protected ErrorResult createErrorResult(Napi4Exception e) {
			// Errors of the logout are always reported against the Run method.
			return new ErrorResult(
				e,
				Napi4Message.METHOD_INVOCATION_REQUEST,
				MTH_RUN);
		}
	}


    /**
     * special order listener for this transaction. normally this
     * order listener is used for setting the protocol access mode.
     * 
     */
    private final class SetAccessModeOrderListener
        extends OrderListenerBase {
    
        /** constructor. */
        protected SetAccessModeOrderListener(SafeSync sync) {
            super(sync);
        }

        /** 
         * check if result is a <code>SetAccessModeResponse</code>.
         */
        protected boolean isRegularResponse(Napi4Message msg) {
            // Only a method result for SetAccessMode counts as a regular response.
            return (msg.getType()
                == Napi4Message.METHOD_RESULT_REQUEST)
                && MTH_SETACCESSMODE.matches(msg.getItemIdentifier());
        }
    
        /** 
         * process SetAccessModeResponse: evaluates result data via AccessModeHelper
         * and sets <code>OrderListenerBase.result</code> appropriately.
         */
        protected void processRegularResponse(Napi4Message msg) {
    
                // Borrowed from the recycle bin and handed back in finally, even if the helper
                // throws.
                ByteBuffer data = (ByteBuffer) RECYCLE_BIN.getObject();
                try {
                    msg.getDataInto(data);
                    // A login the helper rejects becomes an AccessModeException result, which
                    // performLogin() then throws.
                    if ( ! m_accessModeHelper.evaluateLoginResult(data) ) {
                        setResult(createErrorResult(new AccessModeException()));
                    } else {
                        setResult(REGULAR_LOGIN_RESULT);
                    }
                }
                finally {
                    RECYCLE_BIN.putObject(data);
                }
        }
    
        /**
         * evaluate error response for SetAccessMode order: 
         * 	 MethodIndexError, plc returned error for the given itemIdentifier
         */
        protected void processErrorResponse(Napi4Message msg) {
            setResult(
                createErrorResult(
                    new ErrorResponseException(
						msg.getItemIdentifier().getIndex())));
        }

 	    /** create error result for SetAccessMode order. */
        protected ErrorResult createErrorResult(Napi4Exception e) {
            // Errors of the login are always reported against the SetAccessMode method.
            return new ErrorResult(
                e,
                Napi4Message.METHOD_INVOCATION_REQUEST,
                MTH_SETACCESSMODE);
        }
    }

    /**
     * Implementation of OrderListener interface
     * Provides standard functions which may be used by "normal" Order Listeners.
     */
    protected static abstract class OrderListenerBase
        implements IOrderListener {
    
        /** transaction result. */    
        private TransactionResult m_result = null;
    
		/** Safe synchronization object */
        private final SafeSync m_sync;
			
    
        /** 
		 * constructor, takes an safe synchronization object, which
		 * will be used to notify execution threads, waiting for meaningful responses.  
		 * 
		 * @param sync will we used to notify execution threads when meaningful response
		 *        messages arrive
		 */
		protected OrderListenerBase(SafeSync sync) {
			// Must be the object the executing thread waits on, or setResult() would wake no one.
			m_sync = sync;
		}
		
		
        public void notifyFinished() {
            if ( LOG.isLoggable(Level.FINE)){  
                LOG.log(Level.FINE, "Finished: " + this);
            }
        }

        public void notifyScheduled() {
        }

        public void notifySent(Napi4Message msg) {
            if ( LOG.isLoggable(Level.FINE)){  
                LOG.log(Level.FINE, "Sent: " + msg);
            }
        }

        public void notifyReceived(Napi4Message msg) {

            if ( LOG.isLoggable(Level.FINE)){  
                LOG.log(Level.FINE, "Received: " + msg);
            }
            // The regular response is checked first, then ERROR_RESPONSE. Any other message
            // becomes a ProtocolException result, so every received message sets a result and
            // wakes the waiting thread.
            if (isRegularResponse(msg)) {
                processRegularResponse(msg);
            }
            else if (msg.getType() == Napi4Message.ERROR_RESPONSE) {
                processErrorResponse(msg);
            }
            else {
                setResult(createErrorResult(new ProtocolException("Unexpected response: " + msg)));
            }
        }

        public void notifyError(Napi4Exception e) {
            if ( LOG.isLoggable(Level.FINE)){  
                LOG.log(Level.FINE, "Error: " + e);
            }
            // Transport errors are stored as results rather than thrown in the notifying thread.
            // The executing thread throws them again through checkForException().
            setResult(createErrorResult(e));
        }

        /**
         * stores the result and notifies the waiting thread.
         * @param result the transaction result
         */
        protected final void setResult(TransactionResult result) {
            // Storing the result and notifying under the same lock the waiter holds while
            // registering means the result is in place before the waiter can run again.
            synchronized( m_sync ) {
                m_result  = result;
                m_sync.safeNotify();
            }
        }
        
        
        /**
		 * create error resultwith given Napi4Exception as cause. 
		 * 
		 * @param e napi Exception to be used as cause for the result
		 * @return new ErrorResult instance
		 */
		protected abstract ErrorResult createErrorResult(Napi4Exception e);
		
		/** 
		 * return <code>true</code>, if <code>msg</code> is the expected response message
		 */
		protected abstract boolean isRegularResponse(Napi4Message msg);
		
		/**
		 * process error response: evaluates resultdata and sets <code>result</code>
		 */
		protected abstract void processErrorResponse(Napi4Message msg);
		
		/**
		 * process response, sets <code>result</code> according to evaluated response data
		 */
		protected abstract void processRegularResponse(Napi4Message msg);
			
		/** @return a TransactionResult object or null, if not properly set */
		protected final TransactionResult getResult() {
			// Read by the executing thread after it wakes from its wait.
			return m_result;
		}
    }

    /**
     * transaction listener support for the transaction result list.
     * extended to provide reporting of progress information and errors.
     */
    protected final class TransactionListenerSupport
    extends ListenerSupport<TransactionListener> {

        /** 
         * reports an error to all listeners.
         */
        protected void reportError(ErrorResult errorResult) {
            // The listener array is fetched again on each pass through the loop.
            for (int i = 0; i < getListenerArray().length; i++) {
                ((TransactionListener) getListenerArray()[i]).reportError(errorResult);
            }       
        }

        /** 
         * reports a received item event to all listeners.
         */
        protected void receivedEvent(ItemIdentifier itemIdentifier, ByteBuffer data) {
            for (int i = 0; i < getListenerArray().length; i++) {
                ((TransactionListener) getListenerArray()[i]).receivedEvent(itemIdentifier, data);
            }       
        }
        
        /** 
         * reports progress to all listeners.
         */
        protected void progress(int prog) {
            for (int i = 0; i < getListenerArray().length; i++) {
                ((TransactionListener) getListenerArray()[i]).progress(prog);
            }       
        }
    }
}
