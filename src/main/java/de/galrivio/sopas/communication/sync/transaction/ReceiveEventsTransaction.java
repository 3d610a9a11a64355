package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.order.IMessageQueue;
import de.galrivio.sopas.communication.sync.order.IOrder;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.IOrderListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * This class combines all actions lying behind receiving events. It registers
 * for events, queues the incoming messages and informs its listeners
 * about them.
 */
final class ReceiveEventsTransaction extends TransactionBase {

	/**
	 * Registers for events and delivers them to listeners until interrupted or a connect failure
	 * occurs. The order is unregistered on every exit.
	 */
	private static final Logger LOG = Logger.getLogger(ReceiveEventsTransaction.class.getName());

	/**
	 * Queued message copies come from this bin and go back to it after processing.
	 */
	private static final RecycleBin RECYCLE_BIN_NAPI4MESSAGE = RecycleBin.getInstance(IRecycleable.CLAZZ_NAPI4_MESSAGE);
	private static final RecycleBin RECYCLE_BIN_BYTEBUFFER = RecycleBin.getInstance(IRecycleable.CLAZZ_BYTEBUFFER);
	
	private final ReceiveEventOrderListener m_orderListener;	
	private final UnboundedFifoBuffer m_messageBuffer;
	/**
	 * Stays false until initialize; events arriving earlier are dropped by the listener.
	 */
	private boolean m_initialized;

	/**
	 * Creates a ReceiveEventsTransaction instance.
	 * 
	 * @param orderFactory	Required. The IOrderFactory instance.
	 * @param lockManager	Required. The ILockManager instance.
	 * @param messageQueue	Required. The IMessageQueue instance.
	 */
	ReceiveEventsTransaction(final IOrderFactory orderFactory, final ILockManager lockManager, final IMessageQueue messageQueue) {
		super(lockManager, messageQueue, orderFactory);

		m_orderListener = new ReceiveEventOrderListener();
		m_messageBuffer = new UnboundedFifoBuffer();
	}

	protected void initialize() {
		super.initialize();
		m_initialized = true;
	}
	
	/**
	 * Returns a singleton error list on ConnectException and an empty list after an interrupt.
	 */
	public List<? extends TransactionResult> execute() {
		Assert.evalAssertion(isInitialized(), "Can't execute non-initialized transaction");
		
		final IOrder order = getOrderFactory().getReceiveEventOrder(getMessageQueue(), m_orderListener);
		
		try {
			LOG.log(Level.FINE, "Registering");
			/*
			 * We need to register ourselves for events at the MessageQueue.
			 */
			synchronized (getSync()) {
				getMessageQueue().register(order);
			}
			
			for (;;) {
				/*
				 * Wait until there is at least one message in the buffer...
				 */
				synchronized (getSync()) {
					// The loop guards against spurious wakeups. Because emptiness is checked under
					// the same monitor the listener adds under, no notify is missed.
					while (m_messageBuffer.isEmpty())
						getSync().safeWait();
				}

				/*
				 * ... then process the queued messages.
				 */
				processMessages();
			}
		}
		
		catch (final InterruptedException e) {
			LOG.log(Level.FINE, "Interrupted");
			/*
			 * Restore the interrupt flag.
			 */
			Thread.currentThread().interrupt();
		}

		catch (final ConnectException e) {
			final ErrorResult result = new ErrorResult(e, Napi4Message.SET_EVENT_REQUEST, null);
			getListenerSupport().reportError(result);
			return Collections.singletonList(result);
		}

		finally {
			/* 
			 * And we should not forget to unregister, too.
			 */
			getMessageQueue().unregister(order);			
		}
	    return Collections.emptyList();
	}

	private boolean isInitialized() {
		return m_initialized;
	}

	/**
	 * Hands all queued event messages to the listeners and recycles them.
	 */
	private void processMessages() {
		
		for (;;) {
			
			final Napi4Message message;
			synchronized (getSync()) {
				if (m_messageBuffer.isEmpty())
					return;
				// Messages are taken one at a time under the monitor and handed to listeners
				// outside it.
				message = (Napi4Message) m_messageBuffer.remove();
			}

			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "Processing message: " + message);
						
			final ByteBuffer data = (ByteBuffer)RECYCLE_BIN_BYTEBUFFER.getObject();
			try {
				message.getDataInto(data);
				getListenerSupport().receivedEvent(message.getItemIdentifier(), data);
			}
			finally {
				// Both objects are recycled once receivedEvent returns, so listeners must copy
				// anything they keep.
				RECYCLE_BIN_NAPI4MESSAGE.putObject(message);
				RECYCLE_BIN_BYTEBUFFER.putObject(data);
			}
		}
	}
	
	IOrderListener getOrderListener() {
		return m_orderListener;
	}

	/**
	 * Internal listener for the ReceiveEvent order. We just queue the
	 * message for processing later.
	 */
	private final class ReceiveEventOrderListener implements IOrderListener {
		public void notifyReceived(final Napi4Message message) {

			/* Is it one of our events? */
			if (message.getType() == Napi4Message.SET_EVENT_REQUEST && isInitialized()) {

				/* We will queue a copy of the received message */				
				final Napi4Message copy = (Napi4Message)RECYCLE_BIN_NAPI4MESSAGE.getObject();
				// A copy is queued because the message is handled only after this callback has
				// returned.
				copy.init(message);
				// Adding and notifying under the monitor pairs with the emptiness check in
				// execute.
				synchronized (getSync()) {
					/* Queue the copy ... */
					m_messageBuffer.add(copy);
					/* ... and wake up the processor */
					getSync().safeNotify();	
				}
			}
		}

		public void notifyError(final Napi4Exception e) {
			/* Nothing to do. */
		}

		public void notifyFinished() {
			/* Nothing to do. */
		}

		public void notifyScheduled() {
			/* Nothing to do. */
		}

		public void notifySent(Napi4Message message) {
			/* Nothing to do. */
		}
	}
}
