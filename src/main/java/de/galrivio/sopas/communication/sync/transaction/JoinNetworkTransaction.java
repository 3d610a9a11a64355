package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.ErrorResponseException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.ProtocolException;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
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
 * Sends one join network request while holding the lock manager's lock and waits for its answer on
 * the shared sync monitor. execute always returns a one-element list.
 */
final class JoinNetworkTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(JoinNetworkTransaction.class.getName());

	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
	
	private final JoinNetworkOrderListener m_orderListener;
	private int m_timeout;

	private ByteBuffer m_data;

	/**
	 * Creates a JoinNetworkTransaction instance.
	 * 
	 * @param orderFactory	Required. The IOrderFactory instance.
	 * @param lockManager	Required. The ILockManager instance.
	 * @param messageQueue	Required. The IMessageQueue instance.
	 */
	JoinNetworkTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
		super(lockManager, messageQueue, orderFactory);
		m_orderListener = new JoinNetworkOrderListener();
		// -1 marks the transaction as not initialized; isInitialized tests for it, and initialize
		// only accepts a positive timeout, so it cannot reset this value.
		m_timeout = -1;
		
		// execute casts the factory to ICola2OrderFactory, so any other factory is rejected here
		// instead of failing later.
		Assert.evalAssertion(orderFactory instanceof ICola2OrderFactory);
	}

	void initialize(final int timeout, final ByteBuffer data) {
		if (LOG.isLoggable(Level.FINER))
			LOG.log(Level.FINER, "Initializing:  timeout = " + timeout);

		Assert.evalAssertion(timeout > 0, "Invalid timeout");

		Assert.evalAssertion(data.getSize() > 0, "Data must not be empty");
		// The buffer is stored as given, not copied, so the caller must not change it before
		// execute has sent it.
		m_data = data;
		
		m_timeout = timeout;
	}

	/**
	 * If the lock request is interrupted, no result is obtained and the returned list holds a
	 * single null.
	 */
	public List<TransactionResult> execute() {
		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
		
		TransactionResult result = null;
		try {
			/*
			 * Try to acquire the lock. This will wait until the lock is free
			 * and the current thread is next in the queue for that lock.
			 */
			final Object lock = getLockManager().requestLock();
			try {
				/*
				 * Indicate that we are currently at 0% progress.
				 */
				getListenerSupport().progress(0);

				/*
				 * We obtain the next order that we process and put it into the
				 * MessageQueue.
				 */
				final IOrder order = ((ICola2OrderFactory)getOrderFactory()).getJoinNetworkOrder(
						getMessageQueue(), m_orderListener, m_timeout, m_data);
				
				try {
					/*
					 * Registering the order and waiting for it both happen while holding
					 * the monitor on "sync", so the response cannot arrive before we wait.
					 */
					final boolean fine = LOG.isLoggable(Level.FINE);
					// The start time is taken only when FINE logging is on, because the duration
					// is used only in that log line.
					final long timeOfRequest = fine ? System.currentTimeMillis() : 0;
					// If the response were handled between register and safeWait, its notification
					// would be lost and the wait would not be woken by it.
					synchronized (getSync()) {
						getMessageQueue().register(order);
						getSync().safeWait();
					}
					result = m_orderListener.getResult();
					if (fine)
						LOG.log(Level.FINE, "Processed Join Network. Result: " + result + " [Duration = " + (System.currentTimeMillis() - timeOfRequest) + " ms]");
					
					checkForException(ProtocolException.class, result);
					checkForException(ConnectException.class, result);
					checkForException(TimeoutException.class, result);

					/*
					 * Finish with the command: If the result was an error, then signal the
					 * error to the listeners.
					 */
					if (result.getType() == TransactionResult.TYPE_ERROR) {
						getListenerSupport().reportError((ErrorResult) result);
					}
				}
				catch (final Napi4Exception e) {
					// This error is only reported to listeners. The returned list still holds
					// whatever the listener set, or null if nothing was set.
					final ErrorResult errorResult = new ErrorResult(e, Napi4Message.JOIN_NETWORK_REQUEST, null);
					getListenerSupport().reportError(errorResult);
				}
			}
			finally {
				// Released in finally so the next queued thread can proceed even when a runtime
				// exception escapes.
				getLockManager().releaseLock(lock);
			}
		}
		catch (final InterruptedException ex) {
			LOG.log(Level.FINE, ex.toString());
			
			/* Restore the interrupt flag. */
			Thread.currentThread().interrupt();
		}
		
		final ArrayList<TransactionResult> list = new ArrayList<TransactionResult>();
		list.add(result);
		return list;
	}

	final JoinNetworkOrderListener getOrderListener() {
		return m_orderListener;
	}

	final boolean isInitialized() {
		return m_timeout != -1;
	}

	/**
	 * Callback class for the specialties of the join network command.
	 */
	private final class JoinNetworkOrderListener extends
			TransactionBase.OrderListenerBase {

		/**
		 * Creates a JoinNetworkOrderListener.
		 */
		protected JoinNetworkOrderListener() {
			// The listener shares the transaction's sync monitor, the one execute waits on.
			super(JoinNetworkTransaction.this.getSync());
		}

		/**
		 * Checks if the response received was the expected one.
		 * 
		 * @param response
		 *            the response the OrderListener received.
		 * @return true if the expected response has arrived else false.
		 */
		protected boolean isRegularResponse(final Napi4Message response) {
			return response.getType() == Napi4Message.JOIN_NETWORK_RESPONSE;
		}

		/**
		 * This method is called when a response with type JoinNetworkResponse is received.
		 * 
		 * @param response
		 *            the JoinNetworkResponse.
		 */
		protected void processRegularResponse(final Napi4Message response) {
			// The borrowed buffer goes back to the bin in finally. This is safe because
			// RegularResult copies the data into its own buffer.
			final ByteBuffer responseData = (ByteBuffer)RECYCLE_BIN.getObject();
			try {
				response.getDataInto(responseData);
				setResult(new RegularResult(Napi4Message.JOIN_NETWORK_REQUEST, response.getType(), response.getItemIdentifier(), responseData));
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
			// The error response's item index is passed on in the exception.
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
			return new ErrorResult(exception, Napi4Message.JOIN_NETWORK_REQUEST, null);
		}
	}
}
