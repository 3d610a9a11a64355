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
 * Sequence of write variable orders sharing one timeout value. See
 * {@link ITransaction} for a detailed description of this class.
 * 
 * 
 */
final class WriteVariablesTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(WriteVariablesTransaction.class.getName());
	/**
	 * Buffers for m_data are taken from this shared bin and returned to it on the next initialize.
	 */
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);

	
	private final IAccessModeHelper m_accessModeHelper;

	private final WriteVariableOrderListener m_orderListener;
	/**
	 * This list is reused across executions. It is cleared at the start of execute, and callers
	 * receive a copy.
	 */
	private final ArrayList<TransactionResult> m_results;

	/** Array containing item identifiers of all variable items being written to sensor */
	private ItemIdentifier[] m_variableIdentifiers;
	/** Data that should be written to the variables whose indices are given */
	private ByteBuffer[] m_data;

	/** Timeout, in milliseconds, for each order within this transaction. Set through initialize(...) */
	private int m_timeout;

	/**
	 * True: DeviceLogin is handled automatically by this classes, False: The calling client has to perform the NAPI4
	 * login request by himself.
	 */
	private boolean m_loginRequired;

	/**
	 * Defines if the execution of this particular transaction shall be synchronized with others. Default is <code>true</code>.
	 */
	private boolean m_lockRequired;

	/**
	 * Identifier of the variable that is written at the moment. Null, if the transaction is inactive. Stored to include
	 * the correct varIndex within TransactionResult.
	 * 
	 * @see #setCurrentVariableIdentifier(ItemIdentifier)
	 * @pattern This helper variable is used to simplify the creation of results.
	 */
	private ItemIdentifier m_currentVariableIdentifier;

	/**
	 * Constructor for transaction to handles sequences of write variable orders.
	 * 
	 * @param orderFactory
	 *            OrderFactory instance which is used by this transaction
	 * @param lockManager
	 *            Lock Manager instance
	 * @param messageQueue
	 *            Message Queue instance
	 * @param accessModeHelper
	 *          user defined credentials
	 */
	WriteVariablesTransaction(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue,
	    IAccessModeHelper accessModeHelper) {

		// Call base constructor
		super(lockManager, messageQueue, orderFactory);

		// Create listener
		m_orderListener = new WriteVariableOrderListener();
		// Create results list
		m_results = new ArrayList<TransactionResult>();
		// Starting with empty arrays means the first initialize has nothing to recycle.
		m_variableIdentifiers = new ItemIdentifier[] {};
		m_data = new ByteBuffer[] {};
		// Set timeout for transaction to invalid value, use initialize(.) to change value
		m_timeout = -1;
		m_loginRequired = false;
		m_lockRequired = true;
		if (accessModeHelper == null)
			Assert.evalAssertion(false, "Invalid value for accessModeCredentials");
		m_accessModeHelper = accessModeHelper;
	}

	/**
	 * Initialize transaction
	 * 
	 * @param variableIdentifiers
	 *            Array containing item identifiers of all variable items
	 * @param data
	 *            Data that should be written to the variables whose indices are given
	 * @param timeout
	 *            Timeout, in milliseconds, for each order within this transaction
	 * @param passwordRequired
	 *            True: DeviceLogin is handled automatically by this classes, False: The calling client has to perform the
	 *            NAPI4 login request by himself
	 * @param needsSync
	 *            True: the execution is synchronized with other transactions through the lock manager.
	 */
	void initialize(ItemIdentifier[] variableIdentifiers, ByteBuffer[] data, int timeout, boolean passwordRequired, boolean needsSync) {

		super.initialize();

		// Assert that input parameters are sufficiently set
		Assert.evalAssertion(variableIdentifiers.length > 0, "Invalid number of variable indices");
		// Every identifier is checked for null before anything is copied; the loop direction does
		// not matter.
		for (int i = variableIdentifiers.length - 1; i >= 0; i--) {
			Assert.evalAssertion(variableIdentifiers[i] != null, "Invalid variable index");
		}

		// Copy indices array, initialize member array with correct length
		m_variableIdentifiers = new ItemIdentifier[variableIdentifiers.length];
		// Only the array is copied; the identifier objects themselves are shared with the caller.
		System.arraycopy(variableIdentifiers, 0, m_variableIdentifiers, 0, variableIdentifiers.length);

		// Set data array to correct length and add each buffer element
		Assert.evalAssertion(m_variableIdentifiers.length == data.length, "Different number of varIndices and data buffers");

		// Free previously occupied ByteBuffers by putting them into the recycle bin
		for (int i = 0; i < m_data.length; i++) {
			// Buffers from a previous initialize go back to the bin before the array is replaced,
			// so re-initializing does not accumulate buffers.
			RECYCLE_BIN.putObject(m_data[i]);
			m_data[i] = null;
		}

		// Copy the new data into buffers taken from the recycle bin
		m_data = new ByteBuffer[data.length];
		for (int i = 0; i < data.length; i++) {
			// The caller's buffers are not kept. Their content is appended to buffers owned by
			// this transaction.
			m_data[i] = (ByteBuffer) RECYCLE_BIN.getObject();
			m_data[i].append(data[i]);
		}

		// Make sure timeout is positive int
		Assert.evalAssertion(timeout > 0, "Invalid timeout");
		// Set timeout and loginRequired flag
		m_timeout = timeout;
		m_loginRequired = passwordRequired;
		// When false, execute neither requests nor releases the lock. TransactionSequence relies
		// on this while holding the lock itself.
		m_lockRequired = needsSync;

		// Initialize varIndex for first variable
		setCurrentVariableIdentifier(null);

	}

	/**
	 * The method tries to write multiple variables, one write variable order after the other.
	 * 
	 * @return list of the results of all write variable orders
	 */
	@Override
	public List<? extends TransactionResult> execute() {

		// Assert correct initialization of transaction
		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");

		// Reset results-array, e.g., in case this transaction has been executed before
		m_results.clear();

		try {

			// The lock stays null without synchronization. releaseLock below is guarded by the
			// same flag.
			Object lock = null;
			if (m_lockRequired) {
				lock = getLockManager().requestLock();
			}

			try {
				try {
					// Login sits inside the try block, so the finally block attempts a logout even
					// when login itself fails.
					if (m_loginRequired) {
						performLogin(m_accessModeHelper, m_timeout);
					}

					for (int i = 0; i < m_variableIdentifiers.length; i++) {

						// Send feedback to listener - independent of errors or orders being processed
						getListenerSupport().progress(i);

						// Set varIndex for current order (for convenience)
						setCurrentVariableIdentifier(m_variableIdentifiers[i]);

						// Get next order in sequence
						IOrder order = getOrderFactory().getWriteVariableOrder(getMessageQueue(), m_orderListener,
						    m_variableIdentifiers[i], m_data[i], m_timeout);

						// Registering while holding the monitor means a notification sent by the
						// listener under the same monitor cannot slip in between register and
						// wait.
						synchronized (getSync()) {
							getMessageQueue().register(order);
							getSync().safeWait();
						}

						// Read result of sequence transaction
						// Only one order is in flight at a time, so the shared listener's result
						// belongs to this order.
						TransactionResult result = ((WriteVariableOrderListener) getWriteVariableOrderListener()).getResult();
						// If any of these checks throws, the loop ends and the catch block records
						// a single error result for the current variable.
						checkForException(ProtocolException.class, result);
						checkForException(ConnectException.class, result);
						checkForException(TimeoutException.class, result);

						// inform listeners
						if (result != null && result.getType() == TransactionResult.TYPE_ERROR) {
							// report error to listeners
							getListenerSupport().reportError((ErrorResult) result);
						}
						// The result is added even when it is null or an error, keeping one entry
						// per written variable.
						m_results.add(result);

					}

				} catch (Napi4Exception e) {
					// In case of network exception, report only this exception and discard all other tokens
					// Create an error result, calling classes must iterate over all Results, anyway
					ErrorResult errorResult = new ErrorResult(e, Napi4Message.WRITE_VAR_REQUEST, getCurrentVariableIdentifier());
					// Call listeners and proceed with regular work
					getListenerSupport().reportError(errorResult);
					// The remaining variables are not written. For example, a failure on the third
					// of five variables yields two results plus this error result.
					m_results.add(errorResult);

				} finally {
					// Clearing the identifier here keeps later error results from naming a stale
					// variable.
					setCurrentVariableIdentifier(null);
					if (m_loginRequired) {
						// Logout runs after success, after a write failure and after a failed
						// login.
						performLogout(m_timeout);
					}
				}
			} finally {
				if (m_lockRequired) {
					// Released under the same flag that guarded the request, so a null lock is
					// never passed in.
					getLockManager().releaseLock(lock);
				}
			}
		} catch (InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			// The interrupt flag is restored and the results collected so far are returned.
			Thread.currentThread().interrupt();
		}

		// Return a copy of the results
		return new ArrayList<TransactionResult>(m_results);
	}

	/**
	 * Getter method for the write variable order listener used by this transaction.
	 * 
	 * @return {@link IOrderListener} instance defined and used by this transaction
	 */
	final IOrderListener getWriteVariableOrderListener() {
		return m_orderListener;
	}

	/**
	 * Check whether this transaction has been initialized or not, i.e., check for timeout flag. This method is called
	 * internally, e.g., when execute() is called to check that initialize(...) has been called.
	 * 
	 * @return Returns true, when transaction has been successfully initialized, else false is returned
	 */
	private final boolean isInitialized() {
		// -1 is the constructor's sentinel. initialize only accepts positive timeouts.
		return m_timeout != -1;
	}

	/**
	 * Getter method for the identifier of the variable that is written at the moment.
	 * 
	 * @return Identifier of the variable that is written at the moment
	 */
	private final ItemIdentifier getCurrentVariableIdentifier() {
		return m_currentVariableIdentifier;
	}

	/**
	 * Setter method for the index of the variable the write order is currently running on.
	 * 
	 * @param identifier
	 *            Identifier of the variable the order is currently running on
	 */
	private final void setCurrentVariableIdentifier(ItemIdentifier identifier) {
		m_currentVariableIdentifier = identifier;
	}

	/**
	 * Order listener for write variable orders. This listener notifies a shared transaction event that signals the
	 * caller, that all subsequent orders (within this transaction) can be queued.
	 */
	private final class WriteVariableOrderListener extends OrderListenerBase {

		protected WriteVariableOrderListener() {
			// The listener shares the transaction's sync object, which the base constructor sets
			// up before this listener is created.
			super(WriteVariablesTransaction.this.getSync());
		}

		@Override
		protected boolean isRegularResponse(Napi4Message msg) {
			// Regular response is identified by the res-token that is set in the method type
			return msg.getType() == Napi4Message.WRITE_VAR_RESPONSE;
		}

		@Override
		protected void processRegularResponse(Napi4Message msg) {
			setResult(new RegularResult(Napi4Message.WRITE_VAR_REQUEST, msg.getType(), msg.getItemIdentifier(), null));
		}

		@Override
		protected void processErrorResponse(Napi4Message msg) {
			// Create error result and store it
			ErrorResponseException ex = new ErrorResponseException(msg.getItemIdentifier().getIndex());
			// The error uses the index carried in the response message, not the current
			// identifier.
			setResult(createErrorResult(ex));
		}

		@Override
		protected ErrorResult createErrorResult(Napi4Exception ex) {
			// Create new error result object
			return new ErrorResult(ex, Napi4Message.WRITE_VAR_REQUEST,
			    WriteVariablesTransaction.this.getCurrentVariableIdentifier());
		}

	}
}
