package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sequence-management of transactions. See {@link ITransactionSequence} for a detailed description of this class.
 * 
 * 
 */
final class TransactionSequence extends TransactionBase implements ITransactionSequence {

	private static final Logger LOG = Logger.getLogger(TransactionSequence.class.getName());

	/**
	 * One proxy is shared by all inner transactions and forwards their progress and errors to this
	 * sequence's listeners. It is added before each execute and removed in a finally block, so no
	 * inner transaction keeps a reference to it.
	 */
	private final TransactionListener m_listenerProxy;

	private final IAccessModeHelper m_accessModeHelper;

	private int m_timeout;

	private boolean m_loginRequired;
	/**
	 * This field is non-null exactly between a successful lock request in beginSequence and
	 * endSequence. It serves both as the lock token and as the begin/end state.
	 */
	private Object m_lock;

	/**
	 * Constructor for transaction sequence, see ITransactionSequence.
	 * 
	 * @param orderFactory
	 *            OrderFactory instance which is used by created transaction objects
	 * @param lockManager
	 *            Lock Manager instance
	 * @param messageQueue
	 *            Message Queue instance
	 * @param accessModeHelper
	 *          user defined credentials
	 */
	TransactionSequence(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue,
	    IAccessModeHelper accessModeHelper) {

		// Call base constructor
		super(lockManager, messageQueue, orderFactory);

		// Set timeout for transaction sequence to invalid value, use initialize(.) to change value
		m_timeout = -1;
		m_loginRequired = false;
		m_lock = null;
		m_listenerProxy = new TransactionListenerProxy();
		if (accessModeHelper == null) {
			Assert.evalAssertion(false, "Invalid value for accessModeCredentials");
		}
		m_accessModeHelper = accessModeHelper;
	}

	/**
	 * Initialize transaction sequence
	 * 
	 * @param timeout
	 *            Timeout that is used for all messages being send within this transaction sequence.
	 * @param passwordRequired
	 *            True: Password is required for sequenced transactions, false: Password is not required.
	 */
	void initialize(int timeout, boolean passwordRequired) {

		m_timeout = timeout;
		m_loginRequired = passwordRequired;
	}

	@Override
	public void beginSequence() throws Napi4Exception {

		checkInit();
		try {

			// A second beginSequence without endSequence throws instead of requesting another
			// lock.
			if (m_lock != null) {
				throw new IllegalStateException("Lock hasn't been released");
			}

			m_lock = getLockManager().requestLock();

			boolean begun = false;
			try {
				if (m_loginRequired) {
					performLogin(m_accessModeHelper, m_timeout);
				}
				begun = true;
			} finally {
				if (!begun) {
					getLockManager().releaseLock(m_lock);
					m_lock = null;
				}
			}
		} catch (InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			Thread.currentThread().interrupt();
			throw new IllegalStateException("Interrupted while beginning the transaction sequence", e);
		}
	}

	@Override
	public void endSequence() {
		checkInit();

		if (m_lock == null) {
			throw new IllegalStateException("Lock hasn't been aquired before");
		}

		try {
			if (m_loginRequired) {
				performLogout(m_timeout);
			}

		} catch (InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			Thread.currentThread().interrupt();
		} finally {
			// Runs even when logout fails or is interrupted, so the lock is always given back and
			// beginSequence can be called again.
			getLockManager().releaseLock(m_lock);
			m_lock = null;
		}
	}

	/**
	 * Execute write variable transaction within a transaction sequence.
	 * 
	 * @param varIndices
	 *            Variables indices of all the variables to which data should be written. According to the messages
	 *            received from the sensor.
	 * @param data
	 *            Data that should be written to the variables whose indices are given in varIndices.
	 *            
	 * @param timeout
	 * 		The transaction timeout
	 * 
	 * @return Result of the executed transaction.
	 */
	@Override
	public List<? extends TransactionResult> executeWriteVariablesTransaction(ItemIdentifier[] varIndices, ByteBuffer[] data, int timeout) {
		checkInit();

		final WriteVariablesTransaction wVarTAction = new WriteVariablesTransaction(getOrderFactory(), getLockManager(),
		    getMessageQueue(), m_accessModeHelper);
		wVarTAction.addTransactionListener(m_listenerProxy);
		// Both flags are false because the sequence already holds the lock and has logged in.
		// Passing true would request the lock and log in again for every inner transaction.
		wVarTAction.initialize(varIndices, data, timeout, false, false);
		
		try {
			return wVarTAction.execute();
		} finally {
			wVarTAction.removeTransactionListener(m_listenerProxy);
		}
	}

	/**
	 * Execute read transaction within a transaction sequence.
	 * 
	 * @param varIndices
	 *            Variables indices of all the variables from which data should be read. According to the messages
	 *            received from the sensor.
	 *            
	 * @param timeout
	 * 		The transaction timeout
	 * 
	 * @return Result of the executed transaction.
	 */
	@Override
	public List<? extends TransactionResult> executeReadVariablesTransaction(ItemIdentifier[] varIndices, int timeout) {
		checkInit();

		final ReadVariablesTransaction rVarTAction = new ReadVariablesTransaction(getOrderFactory(), getLockManager(),
		    getMessageQueue());
		rVarTAction.addTransactionListener(m_listenerProxy);
		// False for the same reason as in the write case: the sequence holds the lock already.
		rVarTAction.initialize(varIndices, timeout, false);

		try {
			return rVarTAction.execute();
		} finally {
			rVarTAction.removeTransactionListener(m_listenerProxy);
		}
	}

	@Override
	public List<? extends TransactionResult> executeInvokeMethodTransaction(ItemIdentifier methodIdentifier, ByteBuffer arguments,
	    int responseTimeout, int executionTimeout, boolean deleteOnTermination) {
		checkInit();

		final InvokeMethodTransaction invokeMethodAction = new InvokeMethodTransaction(getOrderFactory(), getLockManager(), getMessageQueue(),
		    m_accessModeHelper);
		invokeMethodAction.addTransactionListener(m_listenerProxy);
		// The two false values disable per-transaction login and locking inside the sequence.
		invokeMethodAction.initialize(methodIdentifier, arguments, responseTimeout, executionTimeout, false, false,
				deleteOnTermination);

		try {
			return invokeMethodAction.execute();
		} finally {
			invokeMethodAction.removeTransactionListener(m_listenerProxy);
		}
	}

	/**
	 * This method is not implemented in this class. You cannot execute a transaction sequence directly, but must
	 * execute individual transactions within the sequence. This method should never be called.
	 * 
	 * @return throws UnsupportedOperationException
	 */
	@Override
	public List<? extends TransactionResult> execute() {
		throw new UnsupportedOperationException("TransactionSequences cannot be executed themselves.");
	}

	private final class TransactionListenerProxy extends TransactionListener {

		@Override
		public void progress(int prog) {
			TransactionSequence.this.getListenerSupport().progress(prog);
		}

		@Override
		public void reportError(ErrorResult errorResult) {
			TransactionSequence.this.getListenerSupport().reportError(errorResult);
		}

	}

	private void checkInit() {
		// m_timeout stays -1 until initialize. initialize does not validate its argument, so a
		// negative timeout keeps the sequence unusable, while zero passes this check.
		if (m_timeout < 0) {
			throw new IllegalStateException("The transaction sequence must be initialized first");
		}
	}

}
