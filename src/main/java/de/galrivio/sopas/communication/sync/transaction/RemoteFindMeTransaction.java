/*
 * Sends a find-me request to one remote device through the message queue and blocks until the
 * order finishes. initialize must run first to store a six-byte remote address and a positive
 * interface number, duration and timeout. execute then takes the lock manager's lock, builds the
 * order from the ICola2OrderFactory, clears the inner listener's list, registers the order and
 * waits on the shared sync object. The listener stores each response, acknowledgement or error
 * response in its list and signals that sync object; execute copies the list and appends the
 * listener's final result when it is an ErrorResult.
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
 *  REMOTE FIND ME TRANSACTION
 */
/** 
 * Triggers the find-me function of a remote device.
 */
final class RemoteFindMeTransaction extends TransactionBase {

    // == Class Constants=========================================================
    
    private static final Logger LOG = Logger.getLogger(RemoteFindMeTransaction.class.getName());  
    /**
     * Shared pool of ByteBuffer objects; processRegularResponse borrows one per stored response
     * and hands it back afterwards.
     */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    
    // == Fields =================================================================
    
    private final RemoteFindMeOrderListener m_orderListener = new RemoteFindMeOrderListener();
    /**
     * These fields hold -1 or null until initialize sets them; isInitialized tests only m_timeout.
     */
    private int m_duration = -1;
    private int m_interfaceNumber = -1;
    private byte [] m_remoteAddress = null;
    private int m_timeout = -1;
    
    // == Constructors ===========================================================
    
    /**
     * Default constructor.
     * @param orderFactory The {@link IOrderFactory} that is used to create the needed orders.
     * @param lockManager The {@link ILockManager} for this transaction.
     * @param messageQueue The {@link IMessageQueue} the orders are registered at.
     */
    RemoteFindMeTransaction(final IOrderFactory orderFactory, final ILockManager lockManager,final IMessageQueue messageQueue){
        super(lockManager, messageQueue, orderFactory);      
        // The cast in execute relies on this check, so a factory of another type is flagged here
        // instead of at the cast.
        Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
    }
    
    // == Methods ================================================================

    void initialize (final byte [] remoteAddress, final int interfaceNumber, final int duration, final int timeout){
        if(LOG.isLoggable(Level.FINER))
            LOG.log(Level.FINER, "Initializing:  remoteAddress = " + remoteAddress + " duration = " + duration);
        
        // All four checks run before any field is assigned; because the timeout must be positive,
        // a stored timeout never equals the -1 that isInitialized treats as unset.
        Assert.evalAssertion(timeout > 0,"Invalid timeout");
        Assert.evalAssertion(duration > 0,"Invalid duration");
        Assert.evalAssertion(interfaceNumber > 0,"Invalid Interface Number");
        Assert.evalAssertion(remoteAddress.length == 6,"Invalid remote address");
        
        m_remoteAddress = remoteAddress;
        m_interfaceNumber = interfaceNumber;
        m_duration = duration;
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
            // Kept outside the inner try: if requestLock is interrupted there is no token, so the
            // releasing finally is never entered and the InterruptedException goes straight to the
            // outer catch.
            final Object lockToken = this.getLockManager().requestLock();
            try{
                this.getListenerSupport().progress(0);
                
                // Passing m_orderListener ties the order's callbacks to this transaction's result
                // list and sync object.
                IOrder order = ((ICola2OrderFactory)getOrderFactory()).getRemoteFindMeOrder(getMessageQueue(), m_orderListener, m_remoteAddress, m_interfaceNumber, m_duration, m_timeout);

                try{
                    long startTime = 0;
                    
                    // Clearing, registering and waiting all happen while this monitor is held, so
                    // results of an earlier run are dropped before the new order can add any, and
                    // a signal that needs this monitor cannot arrive between register and wait.
                    synchronized (getSync()){
                        if(LOG.isLoggable(Level.FINE))
                            startTime = System.currentTimeMillis();
                        m_orderListener.getResults().clear();
                        this.getMessageQueue().register(order);
                        this.getSync().safeWait();                    
                    }
                    // A copy of the listener's list, so the add below does not go into it.
                    ret = new ArrayList<TransactionResult>(m_orderListener.getResults());
                    // getResult comes from the listener's base class; an ErrorResult is appended
                    // to the copy, so a stored ACK result followed by an error gives ret = [ack
                    // result, error], while any other result is only logged.
                    TransactionResult res = m_orderListener.getResult();
                    if((res == null) || (!(res instanceof ErrorResult))){
                        if(LOG.isLoggable(Level.FINE))
                            LOG.log(Level.FINE, "Processed Remote FindMe. Result: " + ret + " [Duration = " + (System.currentTimeMillis() - startTime) + " ms]");
                    }else{
                        ret.add(res);
                    }
                }catch (Napi4Exception exception){
                    // On this path ret stays null; the error reaches callers only through the
                    // listener support, tagged with the request type and no data.
                    ErrorResult result = new ErrorResult(exception, Napi4Message.REMOTE_FIND_ME_REQUEST, null);
                    this.getListenerSupport().reportError(result);
                }
            }finally{
                // Runs on every path after the lock was granted, including a Napi4Exception or a
                // runtime exception, so the lock is not left held.
                this.getLockManager().releaseLock(lockToken);
            }
        }catch (InterruptedException e) {
            LOG.log(Level.FINE, e.toString());
            // Restores the interrupt status cleared by the exception so callers can still see it;
            // execute then returns null.
            Thread.currentThread().interrupt();
        }
        return ret;
    }
    
    final RemoteFindMeOrderListener getOrderListener () {
        return m_orderListener;
    }
    
    final boolean isInitialized () {
        // True once initialize has stored its positive timeout.
        return m_timeout != -1;
    }
    
    // == Inner Classes ==========================================================
    
    /** 
     * Implements a specific order listener for the blocking transaction requests.
     * The listener collects the results and triggers the sync object of the transaction.
     */
    private final class RemoteFindMeOrderListener extends OrderListenerBase {
        
        // == Fields =============================================================
        private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();
        
         // == Constructors =======================================================
        
        /**
         * Default constructor.
         */
        protected RemoteFindMeOrderListener(){
            // The listener is created in a field initializer, which runs after the TransactionBase
            // constructor, so getSync() already returns the outer transaction's sync object here.
            super(RemoteFindMeTransaction.this.getSync());
        }
                
         // == Methods ============================================================
        
         @Override
         public void notifyFinished(){
             super.notifyFinished();
             // Wakes the thread waiting in execute after the base class has done its own finish
             // handling.
             RemoteFindMeTransaction.this.getSync().safeNotify();
         }
         
         @Override
         protected boolean isRegularResponse(final Napi4Message message) {
             // Acknowledgements count as regular responses, so they are stored as RegularResults
             // rather than passed to error handling.
             return ((message.getType() == Napi4Message.REMOTE_FIND_ME_RESPONSE) ||
                     (message.getType() == Napi4Message.REMOTE_FIND_ME_ACK));
         }

         @Override
         protected void processRegularResponse(final Napi4Message message) {
             final ByteBuffer data = (ByteBuffer)RemoteFindMeTransaction.RECYCLE_BIN.getObject();
             try{
                 message.getDataInto(data);
                 // The expected type is always the response type, so an ACK message yields a
                 // result whose expected and actual types differ.
                 m_results.add(new RegularResult(Napi4Message.REMOTE_FIND_ME_RESPONSE, message.getType(), message.getItemIdentifier(), data));
                 // Unlike the scan listener, this also signals after every stored response, so the
                 // waiting execute can be woken before the order reports that it has finished.
                 RemoteFindMeTransaction.this.getSync().safeNotify();
             }finally{
                 // Returns the borrowed buffer to the pool even when getDataInto or the result
                 // constructor throws.
                 RemoteFindMeTransaction.RECYCLE_BIN.putObject(data);
             }
         }

         @Override
         protected void processErrorResponse(final Napi4Message message) {
             // The error is built from the failed message's item identifier index and stored in
             // the same list as the regular results.
             m_results.add(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
         }

         @Override
         protected ErrorResult createErrorResult(final Napi4Exception ex) {
             // Tags each error with the request type and no data, matching the ErrorResult built
             // in execute's catch.
             return new ErrorResult(ex, Napi4Message.REMOTE_FIND_ME_REQUEST, null);
         }
         
         public ArrayList<TransactionResult> getResults(){
             // Returns the live list, not a copy; execute clears it before each run and copies it
             // before appending.
             return m_results;
         }
    }
}
