/*
 * Sends a request that sets a new IP address, subnet mask, gateway and DHCP flag on one remote
 * device, then blocks until the order finishes. initialize checks and stores those values together
 * with a six-byte remote address, a positive interface number and a timeout. execute takes the
 * lock manager's lock, builds the order from the ICola2OrderFactory, clears the inner listener's
 * list, registers the order and waits on the shared sync object. The listener stores responses,
 * acknowledgements and error responses and signals the sync object when the order finishes;
 * execute copies the list and appends the listener's final result if it is an ErrorResult.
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
 *  REMOTE SET NETWORK ADDRESS TRANSACTION
 */
/** 
 * Changes the network address of a remote device.
 */
final class RemoteSetNetworkAddressTransaction extends TransactionBase {

    // == Class Constants=========================================================
    
    private static final Logger LOG = Logger.getLogger(RemoteSetNetworkAddressTransaction.class.getName());  
    /**
     * Pool of ByteBuffer objects, borrowed once per stored response and returned right after.
     */
    private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
    
    // == Fields =================================================================
    
    private final RemoteSetNetworkAddressOrderListener m_orderListener = new RemoteSetNetworkAddressOrderListener();
    /**
     * All unset until initialize runs; isInitialized tests only m_timeout, so the fields from
     * m_newIPAddress down have no sentinel of their own.
     */
    private int m_interfaceNumber = -1;
    private byte [] m_remoteAddress = null;
    private int m_timeout = -1;
    private byte [] m_newIPAddress;
    private byte [] m_newSubnetMask;
    private byte [] m_newGateway;
    /**
     * Stored as given; initialize still requires all three four-byte address arrays whatever this
     * flag is.
     */
    private boolean m_isDHCPEnabled;
    
    // == Constructors ===========================================================
    
    /**
     * Default constructor.
     * @param orderFactory The {@link IOrderFactory} that is used to create the needed orders.
     * @param lockManager The {@link ILockManager} for this transaction.
     * @param messageQueue The {@link IMessageQueue} the orders are registered at.
     */
    RemoteSetNetworkAddressTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue){
        super(lockManager, messageQueue, orderFactory);      
        // The cast in execute relies on this, so another factory type is flagged here instead of
        // at the cast.
        Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
    }
    
    // == Methods ================================================================

    void initialize (final byte [] remoteAddress, final int interfaceNumber, final byte [] newIPAddress, final byte [] newSubnetMask, final byte [] newGateway, final boolean isDHCPEnabled, final int timeout){
        if(LOG.isLoggable(Level.FINER))
            LOG.log(Level.FINER, "Initializing:  remoteAddress = " + remoteAddress + " newIP = " + newIPAddress);
        
        // All six checks run before any field is set; the four arrays must be non-null because
        // their lengths are read, and the three new-address arrays must each hold exactly four
        // bytes.
        Assert.evalAssertion(timeout > 0,"Invalid timeout");
        Assert.evalAssertion(interfaceNumber > 0,"Invalid Interface Number");
        Assert.evalAssertion(remoteAddress.length == 6,"Invalid remote address");
        Assert.evalAssertion(newIPAddress.length == 4,"Invalid new IP address");
        Assert.evalAssertion(newSubnetMask.length == 4,"Invalid subnet mask");
        Assert.evalAssertion(newGateway.length == 4,"Invalid Gateway address");
        
        // The arrays are kept by reference, so changing them after initialize changes what execute
        // passes to the order factory.
        m_remoteAddress = remoteAddress;
        m_interfaceNumber = interfaceNumber;
        m_timeout = timeout;
        m_newIPAddress = newIPAddress;
        m_newSubnetMask = newSubnetMask;
        m_newGateway = newGateway;
        m_isDHCPEnabled = isDHCPEnabled;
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
                
                // Passing m_orderListener routes this order's callbacks to this transaction's
                // result list and sync object.
                IOrder order = ((ICola2OrderFactory)getOrderFactory()).getRemoteSetNetworkAddressOrder(getMessageQueue(), m_orderListener,m_remoteAddress, m_interfaceNumber, m_newIPAddress, m_newSubnetMask, m_newGateway, m_isDHCPEnabled, m_timeout);

                try{
                    long startTime = 0;
                    
                    // Holding the monitor across clear, register and wait drops the previous run's
                    // results before the new order can add any, and keeps a signal that needs this
                    // monitor from arriving before the wait starts.
                    synchronized (getSync()){
                        if(LOG.isLoggable(Level.FINE))
                            startTime = System.currentTimeMillis();
                        m_orderListener.getResults().clear();
                        this.getMessageQueue().register(order);
                        this.getSync().safeWait();                    
                    }
                    // A copy of the listener's list; the error result below is appended to the
                    // copy.
                    ret = new ArrayList<TransactionResult>(m_orderListener.getResults());
                    // getResult comes from the listener's base class; an ErrorResult is appended
                    // to the copy, so a stored ACK result plus a final error gives ret = [ack
                    // result, error], while any other result is only logged.
                    TransactionResult res = m_orderListener.getResult();
                    if((res == null) || (!(res instanceof ErrorResult))){
                        if(LOG.isLoggable(Level.FINE))
                            LOG.log(Level.FINE, "Processed RemoteSetNetworkAddress. Result: " + ret + " [Duration = " + (System.currentTimeMillis() - startTime) + " ms]");
                    }else{
                        ret.add(res);
                    }
                }catch (Napi4Exception exception){
                    // On this path ret stays null; the error reaches callers only through the
                    // listener support, tagged with the request type and no data.
                    ErrorResult result = new ErrorResult(exception, Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST, null);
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
    
    final RemoteSetNetworkAddressOrderListener getOrderListener () {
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
    private final class RemoteSetNetworkAddressOrderListener extends OrderListenerBase {
        
        // == Fields =============================================================
        private final ArrayList<TransactionResult> m_results = new ArrayList<TransactionResult>();
        
         // == Constructors =======================================================
        
        /**
         * Default constructor.
         */
        protected RemoteSetNetworkAddressOrderListener(){
            // Runs from a field initializer after the TransactionBase constructor, so getSync()
            // already returns the transaction's sync object.
            super(RemoteSetNetworkAddressTransaction.this.getSync());
        }
                
         // == Methods ============================================================
        
         @Override
         public void notifyFinished(){
             super.notifyFinished();
             // Wakes the thread waiting in execute after the base class has done its finish
             // handling; regular responses do not signal.
             RemoteSetNetworkAddressTransaction.this.getSync().safeNotify();
         }
         
         @Override
         protected boolean isRegularResponse(final Napi4Message message) {
             // Acknowledgements count as regular responses and are stored like responses.
             return ((message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE) ||
                     (message.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_ACK));
         }

         @Override
         protected void processRegularResponse(final Napi4Message message) {
             final ByteBuffer data = (ByteBuffer) RemoteSetNetworkAddressTransaction.RECYCLE_BIN.getObject();
             try{
                 message.getDataInto(data);
                 // The expected type is fixed to the response type, so an ACK yields a result
                 // whose actual type differs from its expected type.
                 m_results.add(new RegularResult(Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE, message.getType(), message.getItemIdentifier(), data));
             }finally{
                 // Returns the buffer to the pool even if reading the data or building the result
                 // throws.
                 RemoteSetNetworkAddressTransaction.RECYCLE_BIN.putObject(data);
             }
         }

         @Override
         protected void processErrorResponse(final Napi4Message message) {
             // Builds the error from the failed message's item identifier index and stores it in
             // the same list as the regular results.
             m_results.add(createErrorResult(new ErrorResponseException(message.getItemIdentifier().getIndex())));
         }

         @Override
         protected ErrorResult createErrorResult(final Napi4Exception ex) {
             // Tags errors with the set-address request type and no data, like the ErrorResult
             // built in execute's catch.
             return new ErrorResult(ex, Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST, null);
         }
         
         public ArrayList<TransactionResult> getResults(){
             // Live list, cleared by execute before each run and copied before the final error is
             // appended.
             return m_results;
         }
    }
}
