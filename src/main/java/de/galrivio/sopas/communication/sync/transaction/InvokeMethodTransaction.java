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

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Invokes one method of a device. A synchronous method answers with its result at once; an
 * asynchronous one first acknowledges the invocation and sends its result later. See
 * {@link ITransaction} for a detailed description of this class.
 */
final class InvokeMethodTransaction extends TransactionBase {

	private static final Logger LOG = Logger.getLogger(InvokeMethodTransaction.class.getName());

	private final IAccessModeHelper m_accessModeHelper;

	private final InvokeMethodOrderListener m_orderListener;

	/** Identifier of the method to invoke. Set through initialize(...) */
	private ItemIdentifier m_methodIdentifier;
	/** The serialized arguments */
	private final ByteBuffer m_arguments = new ByteBuffer();

	/** Timeout, in milliseconds, for the answer to the invocation. Set through initialize(...) */
	private int m_responseTimeout;
	/** Further time, in milliseconds, the result of an acknowledged method may take */
	private int m_executionTimeout;

	private boolean m_loginRequired;
	private boolean m_lockRequired;

	/** The order that waits for the result of an acknowledged method; null before */
	private IOrder m_resultOrder;

	InvokeMethodTransaction(IOrderFactory orderFactory, ILockManager lockManager, IMessageQueue messageQueue,
	    IAccessModeHelper accessModeHelper) {
		super(lockManager, messageQueue, orderFactory);
		m_orderListener = new InvokeMethodOrderListener();
		m_responseTimeout = -1;
		m_lockRequired = true;
		if (accessModeHelper == null)
			Assert.evalAssertion(false, "Invalid value for accessModeCredentials");
		m_accessModeHelper = accessModeHelper;
	}

	/**
	 * Initialize transaction
	 * 
	 * @param methodIdentifier
	 *            identifier of the method
	 * @param arguments
	 *            serialized method arguments; copied
	 * @param responseTimeout
	 *            timeout, in milliseconds, for the answer to the invocation
	 * @param executionTimeout
	 *            further time, in milliseconds, an acknowledged method may take to send its result
	 * @param passwordRequired
	 *            True: DeviceLogin is handled automatically by this class
	 * @param needsSync
	 *            True: the execution is synchronized with other transactions through the lock manager.
	 * @param deleteOnTermination
	 *            not used by this transaction
	 */
	void initialize(ItemIdentifier methodIdentifier, ByteBuffer arguments, int responseTimeout, int executionTimeout,
	    boolean passwordRequired, boolean needsSync, boolean deleteOnTermination) {

		super.initialize();

		Assert.evalAssertion(methodIdentifier != null, "Invalid method index");
		Assert.evalAssertion(responseTimeout > 0, "Invalid timeout");
		m_methodIdentifier = methodIdentifier;
		m_arguments.reset();
		if (arguments != null) {
			m_arguments.append(arguments);
		}
		m_responseTimeout = responseTimeout;
		m_executionTimeout = Math.max(executionTimeout, 0);
		m_loginRequired = passwordRequired;
		m_lockRequired = needsSync;
	}

	/**
	 * Invokes the method and waits for its result.
	 * 
	 * @return one result (regular result with the returned data, or error result); empty if the
	 *         thread was interrupted
	 */
	@Override
	public List<? extends TransactionResult> execute() {

		Assert.evalAssertion(m_responseTimeout != -1, "Can't execute non-initialized transaction");

		final List<TransactionResult> results = new ArrayList<TransactionResult>();
		try {
			Object lock = null;
			if (m_lockRequired) {
				lock = getLockManager().requestLock();
			}
			try {
				try {
					if (m_loginRequired) {
						performLogin(m_accessModeHelper, m_responseTimeout);
					}

					getListenerSupport().progress(0);
					m_orderListener.reset();
					m_resultOrder = null;
					final IOrder order = getOrderFactory().getInvokeMethodOrder(getMessageQueue(), m_orderListener,
					    m_methodIdentifier, m_arguments, m_responseTimeout);

					synchronized (getSync()) {
						getMessageQueue().register(order);
						// The invocation answer is bounded by the order's own timeout; the result
						// of an acknowledged method gets the execution timeout on top.
						final long deadline = System.currentTimeMillis() + m_responseTimeout + m_executionTimeout;
						while (m_orderListener.getResult() == null) {
							final long remaining = deadline - System.currentTimeMillis();
							if (remaining <= 0) {
								break;
							}
							getSync().safeWait(remaining);
						}
					}

					TransactionResult result = m_orderListener.getResult();
					if (result == null) {
						if (m_resultOrder != null) {
							getMessageQueue().unregister(m_resultOrder);
						}
						result = m_orderListener.createErrorResult(new TimeoutException());
					}
					checkForException(ProtocolException.class, result);
					checkForException(ConnectException.class, result);
					checkForException(TimeoutException.class, result);

					if (result.getType() == TransactionResult.TYPE_ERROR) {
						getListenerSupport().reportError((ErrorResult) result);
					}
					results.add(result);

				} catch (Napi4Exception e) {
					final ErrorResult errorResult = new ErrorResult(e, Napi4Message.METHOD_INVOCATION_REQUEST,
					    m_methodIdentifier);
					getListenerSupport().reportError(errorResult);
					results.add(errorResult);

				} finally {
					if (m_loginRequired) {
						performLogout(m_responseTimeout);
					}
				}
			} finally {
				if (m_lockRequired) {
					getLockManager().releaseLock(lock);
				}
			}
		} catch (InterruptedException e) {
			LOG.log(Level.FINE, e.toString());
			Thread.currentThread().interrupt();
			results.clear();
		}
		return results;
	}

	/**
	 * Listens to the invocation order and, after an acknowledge, to the order that receives the
	 * method result.
	 */
	private final class InvokeMethodOrderListener extends OrderListenerBase {

		InvokeMethodOrderListener() {
			super(InvokeMethodTransaction.this.getSync());
		}

		void reset() {
			setResult(null);
		}

		@Override
		protected boolean isRegularResponse(Napi4Message msg) {
			return msg.getType() == Napi4Message.METHOD_RESULT_REQUEST
			    || msg.getType() == Napi4Message.METHOD_INVOCATION_RESPONSE;
		}

		@Override
		protected void processRegularResponse(Napi4Message msg) {
			if (msg.getType() == Napi4Message.METHOD_INVOCATION_RESPONSE) {
				// Registered in the queue's worker thread, before it handles the next message, so
				// the result cannot slip past.
				m_resultOrder = getOrderFactory().getReceiveMethodResultOrder(getMessageQueue(), this,
				    m_methodIdentifier);
				try {
					getMessageQueue().register(m_resultOrder);
				} catch (ConnectException e) {
					setResult(createErrorResult(e));
				}
				return;
			}
			final ByteBuffer data = new ByteBuffer();
			msg.getDataInto(data);
			setResult(new RegularResult(Napi4Message.METHOD_INVOCATION_REQUEST, msg.getType(), msg.getItemIdentifier(),
			    data));
		}

		@Override
		protected void processErrorResponse(Napi4Message msg) {
			setResult(createErrorResult(new ErrorResponseException(msg.getItemIdentifier().getIndex())));
		}

		@Override
		protected ErrorResult createErrorResult(Napi4Exception ex) {
			return new ErrorResult(ex, Napi4Message.METHOD_INVOCATION_REQUEST, m_methodIdentifier);
		}
	}
}
