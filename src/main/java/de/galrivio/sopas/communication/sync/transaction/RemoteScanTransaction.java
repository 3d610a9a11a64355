/*
 * Sends a scan request on one interface through the message queue and blocks until the order
 * finishes, returning what was collected. initialize stores a positive timeout and interface
 * number; execute takes the lock manager's lock, builds the order from the ICola2OrderFactory,
 * clears the inner listener's list, registers the order and waits on the shared sync object. The
 * listener stores each response, acknowledgement or error response in that list and signals the
 * sync object only when the order finishes, after which execute returns a copy of the list.
 */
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

/*
 *  REMOTE SCAN TRANSACTION
 */
/** 
 * Triggers a scan for remote devices.
 */
final class RemoteScanTransaction extends TransactionBase {

    // == Class Constants=========================================================
    
    private static final Logger LOG = Logger.getLogger(RemoteScanTransaction.class.getName());  
    /**
     * Pool of ByteBuffer objects, borrowed once per stored response and returned right after.
     */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    
    // == Fields =================================================================
    
    private final RemoteScanOrderListener m_orderListener = new RemoteScanOrderListener();
    /**
     * Both stay -1 until initialize runs; only m_timeout is tested by isInitialized.
     */
    private int m_timeout = -1;
    private int m_interfaceNumber = -1;
    
    // == Constructors ===========================================================
    
    /**
     * Default constructor.
     * @param orderFactory The {@link IOrderFactory} that is used to create the needed orders.
     * @param lockManager The {@link ILockManager} for this transaction.
     * @param messageQueue The {@link IMessageQueue} the orders are registered at.
     */
    RemoteScanTransaction(final IOrderFactory orderFactory, final ILockManager lockManager,final IMessageQueue messageQueue){
        super(lockManager, messageQueue, orderFactory);      
        // The cast in execute relies on this, so another factory type is flagged here instead of
        // at the cast.
        Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
    }
    
    // == Methods ================================================================

    void initialize (final int timeout, final int interfaceNumber){
        if(LOG.isLoggable(Level.FINER))
            LOG.log(Level.FINER, "Initializing:  timeout = " + timeout);
        
        // Both checks run before either field is set; because the timeout must be positive, a
        // stored value never equals the -1 sentinel.
        Assert.evalAssertion(timeout > 0,"Invalid timeout");
        Assert.evalAssertion(interfaceNumber > 0,"Invalid Interface Number");
        
        m_interfaceNumber = interfaceNumber;
        m_timeout = timeout;
    }
    
    /**
     * Executes the transaction.
     * 
     * Requests a lock, creates an {@link IOrder} for this transaction, 
     * registers it at the {@link IMessageQueue} and waits until the order is finished.
     * Returns the results collected by the order listener.
     */
    @Override
    public List<TransactionResult> execute() {
        Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
        List<TransactionResult> ret = null;
        try{
            // Kept outside the inner try, so an interrupted lock request leaves no token to
            // release and goes straight to the outer catch.
            final Object lockToken = this.getLockManager().requestLock();
            try{
                this.getListenerSupport().progress(0);
                
                // The factory takes the timeout before the interface number, the reverse of
                // initialize's parameter order.
                IOrder order = ((ICola2OrderFactory)getOrderFactory()).getRemoteScanOrder(getMessageQueue(), m_orderListener, m_timeout, m_interfaceNumber);

                try{
                    long startTime = 0;
                    
                    // Holding the monitor across clear, register and wait drops the previous run's
                    // results before the new order can add any, and keeps a finish signal that
                    // needs this monitor from arriving before the wait starts.
                    synchronized (getSync()){
                        if(LOG.isLoggable(Level.FINE))
                            startTime = System.currentTimeMillis();
                        m_orderListener.getResults().clear();
                        this.getMessageQueue().register(order);
                        this.getSync().safeWait();                    
                    }
                    // This returns a copy of the listener's list. Unlike the other remote transactions,
                    // getResult() is not consulted here.
                    ret = new ArrayList<TransactionResult>(m_orderListener.getResults());
                    // Error responses are already in ret as ErrorResults, since
                    // processErrorResponse stores them in the same list as regular results.
                    if(LOG.isLoggable(Level.FINE))
                        LOG.log(Level.FINE, "Processed Remote Scan. Result: " + ret + " [Duration = " + (System.currentTimeMillis() - startTime) + " ms]");
                }catch (Napi4Exception exception){
                    // On this path ret stays null; the error reaches callers only through the
                    // listener support.
                    ErrorResult result = new ErrorResult(exception, Napi4Message.REMOTE_SCAN_REQUEST, null);
                    this.getListenerSupport().reportError(result);
                }
            }finally{
                // Releases the lock on every path after it was granted, including exceptions.
                this.getLockManager().releaseLock(lockToken);
            }
        }catch (InterruptedException e) {
            LOG.log(Level.FINE, e.toString());
            // Restores the interrupt status cleared by the exception; execute then returns null.
            Thread.currentThread().interrupt();
        }
        return ret;
    }
    
    final RemoteScanOrderListener getOrderListener () {
        return m_orderListener;
    }
    
    final boolean isInitialized () {
        // True once initialize has stored a positive timeout.
        return m_timeout != -1;
    }
    
    // == Inner Classes ==========================================================
    
    /** 
     * Implements a specific order listener for the blocking transaction requests.
     * The listener collects the results and triggers the sync object of the transaction when the order is finished.
     */
    private final class RemoteScanOrderListener extends OrderListenerBase {
        
        // == Fields =============================================================
        private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();
        
         // == Constructors =======================================================
        
        /**
         * Default constructor.
         */
        protected RemoteScanOrderListener(){
            // Runs from a field initializer after the TransactionBase constructor, so getSync()
            // already returns the transaction's sync object.
            super(RemoteScanTransaction.this.getSync());
        }
                
         // == Methods ============================================================
        
         @Override
         public void notifyFinished(){
             super.notifyFinished();
             // This class signals only here, so execute keeps waiting while several responses are
             // stored and resumes when the order finishes.
             RemoteScanTransaction.this.getSync().safeNotify();
         }
         
         @Override
         protected boolean isRegularResponse(final Napi4Message message) {
             // Acknowledgements count as regular responses and are stored like responses.
             return ((message.getType() == Napi4Message.REMOTE_SCAN_RESPONSE) ||
                     (message.getType() == Napi4Message.REMOTE_SCAN_ACK));
         }

         @Override
         protected void processRegularResponse(final Napi4Message message) {
             final ByteBuffer data = (ByteBuffer)RemoteScanTransaction.RECYCLE_BIN.getObject();
             try{
                 message.getDataInto(data);
                 // The expected type is fixed to the response type, so an ACK yields a result
                 // whose actual type differs from its expected type.
                 m_results.add(new RegularResult(Napi4Message.REMOTE_SCAN_RESPONSE, message.getType(), message.getItemIdentifier(), data));
             }finally{
                 // Returns the buffer to the pool even if reading the data or building the result
                 // throws.
                 RemoteScanTransaction.RECYCLE_BIN.putObject(data);
             }
         }

         @Override
         protected void processErrorResponse(final Napi4Message message) {
             // Builds the error from the failed message's item identifier index and stores it
             // alongside the regular results.
             m_results.add(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
         }

         @Override
         protected ErrorResult createErrorResult(final Napi4Exception ex) {
             // Tags errors with the scan request type and no data, like the ErrorResult built in
             // execute's catch.
             return new ErrorResult(ex, Napi4Message.REMOTE_SCAN_REQUEST, null);
         }
         
         public ArrayList<TransactionResult> getResults(){
             // Live list, cleared by execute before each run and copied after it.
             return m_results;
         }
    }
}
