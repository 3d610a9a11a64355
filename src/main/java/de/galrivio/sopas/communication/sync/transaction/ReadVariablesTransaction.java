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
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class combines all actions lying behind reading a variable. It forwards
 * the read command, cares for the incoming answer and informs its listeners
 * about it.
 */
final class ReadVariablesTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(ReadVariablesTransaction.class.getName());

	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
	
	/**
	 * Reads one variable after another, each under the same listener, optionally holding the lock
	 * manager's lock.
	 */
	private final ReadVariableOrderListener m_orderListener;
	private ItemIdentifier[] m_variableIdentifiers;
	private ItemIdentifier m_currentVariableIdentifier;
	private int m_timeout;
	private final ArrayList<TransactionResult> m_results;
	private boolean m_lockRequired;

	
	/**
	 * Creates a ReadVariablesTransaction instance.
	 * 
	 * @param orderFactory	Required. The IOrderFactory instance.
	 * @param lockManager	Required. The ILockManager instance.
	 * @param messageQueue	Required. The IMessageQueue instance.
	 */
	ReadVariablesTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
		super(lockManager, messageQueue, orderFactory);
		m_orderListener = new ReadVariableOrderListener();
		// An empty array until initialize is called.
		m_variableIdentifiers = new ItemIdentifier[0];
		m_timeout = -1;
		m_lockRequired = true;
		m_results = new ArrayList<TransactionResult>();
	}

	void initialize(final ItemIdentifier[] variableIdentifiers, final int timeout, final boolean lockRequired) {
		if (LOG.isLoggable(Level.FINER)) {
			final StringBuffer indicesString = new StringBuffer();
			for (int i = 0; i < variableIdentifiers.length; i++) {
				indicesString.append(variableIdentifiers[i]);
				indicesString.append(", ");
			}

			LOG.log(Level.FINER, "Initializing: " + "variableIndices = " + indicesString.toString() + "; timeout = " + timeout);
		}

		// At least one identifier is required, and none may be null.
		Assert.evalAssertion(variableIdentifiers.length > 0, "Invalid number of variable indices");

		for (int i = variableIdentifiers.length - 1; i >= 0; i--)
			Assert.evalAssertion(variableIdentifiers[i] != null, "Invalid variable identifier");

		Assert.evalAssertion(timeout > 0, "Invalid timeout");

		// Copied so that later changes to the caller's array do not affect the reads.
		m_variableIdentifiers = new ItemIdentifier[variableIdentifiers.length];
		System.arraycopy(variableIdentifiers, 0, m_variableIdentifiers, 0, variableIdentifiers.length);
			
		m_timeout = timeout;
		m_lockRequired = lockRequired;
		
		setCurrentVariableIdentifier(null);
	}

	public List<TransactionResult> execute() {
		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
		
		// Cleared per run. The returned list is a copy, so a later execute does not alter earlier
		// results.
		m_results.clear();
		try {
			/*
			 * Try to acquire the lock, if necessary. This will wait until the lock is free
			 * and the current thread is next in the queue for that lock.
			 */
			final Object lock = m_lockRequired ? getLockManager().requestLock() : null;
			try {
				for (int i = 0; i < m_variableIdentifiers.length; i++) {

					/*
					 * Indicate the current progress.
					 */
					getListenerSupport().progress(i);

					/*
					 * Take the next identifier from the variables to read.
					 */
					final ItemIdentifier identifier = m_variableIdentifiers[i];
					// Set before the order is created so that error results built by the listener
					// carry this identifier.
					setCurrentVariableIdentifier(identifier);
					
					/*
					 * We obtain the next order that we process and put it into the
					 * MessageQueue.
					 */
					final IOrder order = getOrderFactory().getReadVariableOrder(getMessageQueue(), m_orderListener, identifier, m_timeout);

					try {
						/*
						 * Register and wait while holding the "sync" monitor, so the
						 * response cannot arrive before we wait.
						 */
						final boolean fine = LOG.isLoggable(Level.FINE);
						final long timeOfRequest = fine ? System.currentTimeMillis() : 0;
						// Registering and waiting under one monitor keeps a fast response from
						// notifying before the wait starts.
						synchronized (getSync()) {
							getMessageQueue().register(order);
							getSync().safeWait();
						}
						final TransactionResult result = m_orderListener.getResult();
						if (fine)
							LOG.log(Level.FINE, "Processed Sopas index " + identifier + ". Result: " + result + " [Duration = " + (System.currentTimeMillis() - timeOfRequest) + " ms]");

						checkForException(ProtocolException.class, result);
						checkForException(ConnectException.class, result);
						checkForException(TimeoutException.class, result);
						
						// Error responses are kept and the loop continues; only a Napi4Exception
						// ends it.
						m_results.add(result);

						/*
						 * Finish with the command: If the result was an error, then signal the
						 * error to the listeners.
						 */
						if (result.getType() == TransactionResult.TYPE_ERROR) {
							getListenerSupport().reportError((ErrorResult) result);
						}
					}
					catch (final Napi4Exception e) {
						final ErrorResult result = new ErrorResult(e, Napi4Message.READ_VAR_REQUEST, identifier);
						getListenerSupport().reportError(result);
						// The result list can be shorter than the identifier list. With five
						// identifiers and an exception on the third, it holds three entries, the
						// last being this error.
						m_results.add(result);
						/* Stop reading the remaining variables. */
						break;
					}
				}
			}
			finally {
				/*
				 * In case of an exception propagate this up.
				 * Make sure to release the lock.
				 */
				if (m_lockRequired)
					getLockManager().releaseLock(lock);

				/*
				 * Reset the current variable identifier to indicate that we are not currently
				 * processing a variable. Using this we can infer our processing state, e.g., 
				 * when reporting a timeout, using the listeners.
				 */
				setCurrentVariableIdentifier(null);
			}
		}
		catch (final InterruptedException ex) {
			
			// Results gathered before the interrupt are still returned; an interrupt while waiting
			// for the lock yields an empty list.
			LOG.log(Level.FINE, ex.toString());

			/*
			 * Propagate interrupt.
			 */
			Thread.currentThread().interrupt();
		}

		return new ArrayList<TransactionResult>(m_results);
	}

	final ReadVariableOrderListener getOrderListener() {
		return m_orderListener;
	}

	final boolean isInitialized() {
		return m_timeout != -1;
	}

	private final ItemIdentifier getCurrentVariableIdentifier() {
		return m_currentVariableIdentifier;
	}
	
	private final void setCurrentVariableIdentifier(final ItemIdentifier identifier) {
		m_currentVariableIdentifier = identifier;
	}
	
	/**
	 * Callback class for the specialties of reading one variable.
	 */
	private final class ReadVariableOrderListener extends
			TransactionBase.OrderListenerBase {

		/**
		 * Creates a ReadVariableOrderListener.
		 */
		protected ReadVariableOrderListener() {
			// Shares the transaction's sync monitor, which execute waits on.
			super(ReadVariablesTransaction.this.getSync());
		}

		/**
		 * Checks if the response received was the expected one.
		 * 
		 * @param response
		 *            the response the OrderListener received.
		 * @return true if the expected response has arrived else false.
		 */
		protected boolean isRegularResponse(final Napi4Message response) {
			return (response.getType() == Napi4Message.READ_VAR_RESPONSE); 
		}

		/**
		 * This method is called when a ReadVariableResponse is received.
		 * 
		 * @param response
		 *            the ReadVariableResponse.
		 */
		protected void processRegularResponse(final Napi4Message response) {
			// Safe to recycle afterwards because RegularResult copies the data.
			final ByteBuffer responseData = (ByteBuffer)RECYCLE_BIN.getObject();
			try {
				response.getDataInto(responseData);
				setResult(new RegularResult(Napi4Message.READ_VAR_REQUEST, response.getType(), response.getItemIdentifier(), responseData));
			}
			finally {
				RECYCLE_BIN.putObject(responseData);
			}
		}

		/**
		 * This method is called when a response with type ErrorResponse is
		 * received.
		 * 
		 * @param response
		 *            the ErrorResponse.
		 */
		protected void processErrorResponse(final Napi4Message response) {
			setResult(createErrorResult(new ErrorResponseException(
					response.getItemIdentifier().getIndex())));
		}

		/**
		 * Creates an ErrorResult instance.
		 * 
		 * @param exception
		 *            the exception for the ErrorResult.
		 */
		protected ErrorResult createErrorResult(final Napi4Exception exception) {
			// The current identifier is null outside a read, since execute resets it in its
			// finally block.
			return new ErrorResult(exception, Napi4Message.READ_VAR_REQUEST, getCurrentVariableIdentifier());
		}
	}
}
