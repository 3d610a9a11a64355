package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ConnectException;
import de.galrivio.sopas.communication.sync.napi4.IMessageListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Connection;
import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.recycling.IRecycleable;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * The {@link MessageQueue} is used to register {@link IOrder}s.<br>
 * A {@link MessageQueue} can be started (and therefore be stopped). Messages
 * will be processed asynchronously as soon as there are any in the MessageQueue<br> 
 * All messages received will be forwarded to registered listeners.<br>
 * <b>Note: Incoming messages are delivered by the {@link INapi4Connection}.</b>
 * 
 *
 */
public final class MessageQueue implements IMessageQueue {
	
	private static final Logger LOG = Logger.getLogger(MessageQueue.class.getName());

	/**
	 * enqueue casts every object from this bin to Napi4Message, so the bin must hand out
	 * Napi4Message instances.
	 */
	private static final RecycleBin RECYCLE_BIN					= RecycleBin.getInstance(IRecycleable.CLAZZ_NAPI4_MESSAGE);

	
	private final INapi4Connection m_napi4Connection;
	private final OrderList m_orderList = new OrderList();
	private static final int STATE_IDLE 				= 0;
	private static final int STATE_RUNNING			= 1;
	private static final int DEFAULT_NUMBER_OF_WORKERS = 1;
	/**
	 * Filled only by start and nulled again by stop. getState looks only at index 0.
	 */
	private final Worker[] m_workers;
	private final MessageListener m_messageListener;
	
	/** recycled message copies */
	private final UnboundedFifoBuffer m_messageQueue;
	/**
	 * Guards adding to and removing from m_messageQueue and the workers' wait for it.
	 */
	private Object                m_sync         = new Object();

	/**
	 * Stays -1 until start. A timestamp taken before that is the current epoch time plus 1.
	 */
	private long 															m_startTime 				= -1;
	
	
	/**
	 * Constructs a new {@link MessageQueue} to wait for incoming messages.
	 * @param napi4Connection the napi4Connection to receive the messages from
	 */
	public MessageQueue(INapi4Connection napi4Connection) {
		this(napi4Connection, DEFAULT_NUMBER_OF_WORKERS);
	}
	
	
	/**
	 * Constructs a new {@link MessageQueue} to wait for incoming messages.
	 * @param napi4Connection the napi4Connection to receive the messages from
	 * @param numberOfWorkers number of workers, that will process the incoming messages, must be at least 1
	 */
	MessageQueue(INapi4Connection napi4Connection, int numberOfWorkers) {
		m_napi4Connection = napi4Connection;
		m_messageQueue = new UnboundedFifoBuffer();
		// numberOfWorkers must be at least 1, because getState reads m_workers[0] and a
		// zero-length array throws there.
		m_workers = new Worker[numberOfWorkers];
		m_messageListener = new MessageListener();
	}
	
	/**
	 * Starts the MessageQueue and all contained workers.
	 */
	public synchronized void start() {

		LOG.log(Level.FINE, "starting MsgQueue");

		for (int i = 0; i < m_workers.length; i++) {
			// Workers are named from 1, e.g. "SyncComm MsgQueue 1".
			m_workers[i] = new Worker("SyncComm MsgQueue " + (i + 1));
			m_workers[i].start();
		}
		// Workers run before the connection can deliver, and no message is received before this
		// listener is added.
		m_napi4Connection.addMessageListener(m_messageListener);
		m_startTime = System.currentTimeMillis();
	}
	
	/**
	 * Stops the MessageQueue and shuts down all contained workers, terminating as soon as they finished their current
	 *  thread of order process()-ing.
	 */
	public synchronized void stop() {
		// Detaching first stops new incoming messages while workers shut down. Messages still
		// queued stay there and are only logged.
		m_napi4Connection.removeMessageListener(m_messageListener);
		for (int i = 0; i < m_workers.length; i++) {
			try {
				// The interrupt ends a worker's wait, and join blocks until its current process()
				// returns. If this thread is interrupted during join, that slot stays non-null and
				// the loop goes on.
				m_workers[i].interrupt();
				m_workers[i].join();
				m_workers[i] = null;
			}  catch (InterruptedException e) {
				LOG.log(Level.WARNING, "stop() must not be interrupted.");
			}	
		}
		LOG.log(Level.FINE, "stopped MsgQueue. Content: " + m_messageQueue);
	}

	/**
	 * Gets the state that this {@link MessageQueue} is in.
	 * 
	 * @return the state the queue is in
	 */
	private synchronized int getState() {
		if (m_workers[0] == null || !m_workers[0].isAlive()) {
			return STATE_IDLE;
		} else {
			return STATE_RUNNING;
		}
	}

	/**
	 * {@inheritDoc}
	 * <br>
	 * Can be used so that an {@link IOrder} will be notified when corresponding messages 
	 * are received.
	 *
	 */
	public synchronized void register(IOrder order) throws ConnectException {
		// Registering needs a live first worker. The order is added before notifyScheduled, and
		// both happen while holding this queue's lock.
		if (getState() != STATE_RUNNING) {
			LOG.log(Level.SEVERE, "Registering order while queue is not running [" + order + "]");
			throw new ConnectException("Registering order while queue is not running");
		}

		m_orderList.addListener(order);
		order.notifyScheduled();
		if (LOG.isLoggable(Level.FINER)) {
			LOG.log(Level.FINER,  "Registering order: " + order + " [" + getTimestamp() + "]");
		}
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * Can be used so that an {@link IOrder} will be NOT be notified anymore
	 * when corresponding messages are received.
	 *
	 */
	public void unregister(IOrder order) {
		m_orderList.removeListener(order);
		if (LOG.isLoggable(Level.FINER)) {
			LOG.log(Level.FINER,  "Unregistering order: " + order + " [" + getTimestamp() + "]");
		}
	}
	
	/**
	 * Enqueues a copy of a message.
	 * 
	 * @param msg the message to be queued
	 */
	public void enqueue(final Napi4Message msg) {
		// The copy lets the caller reuse msg as soon as this returns.
		Napi4Message copy = (Napi4Message) RECYCLE_BIN.getObject();
		copy.init(msg);
		
		synchronized(m_sync) {
			m_messageQueue.add(copy);
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER,  "enqueued message: " + msg + "[" + getTimestamp() + "]");
			}
			// Wakes a single waiting worker per message.
			m_sync.notify();
		}
	}
	

	/**
	 * 
	 * A <code>MessageListener</code> is just a very small wrapper that is used to 
	 * forward a <code>Napi4Message</code> from a <code>Napi4Connection</code> to the
	 * <code>MessageQueue</code>.
	 *
	 */
	private final class MessageListener implements IMessageListener {
		public void receiveMessage(Napi4Message msg) {
			enqueue(msg);
		}
	}
	
	/**
	 * 
	 * A worker is a thread that waits for a <code>Napi4Message</code> on the messageQueue.
	 * The worker waits in steps of WAIT_TICK until it can pull a Napi4Message from 
	 * the messageQueue or is interrupted, whichever comes first
	 *
	 */
	private final class Worker extends Thread {
		private static final int WAIT_TICK = 500;

		Worker(String name) {
			super(name);
		}

		/**
		 * {@inheritDoc}
		 * <br>
		 * Processes the messageQueue so that {@link IOrder}s can be notified.
		 * <p>
		 * If a {@link Napi4Exception} occurs while sending a message, the registered
		 * {@link IOrder}s' notifyError method will be called 
		 *
		 */
		public void run() {
			// interrupted() clears the flag it reads. An interrupt during wait instead ends the
			// loop through InterruptedException.
			while (!interrupted()) {
				try {
					final Napi4Message msg;
					synchronized(m_sync) {
						while (m_messageQueue.isEmpty()) {
							// Waits in 500 ms ticks and re-checks the queue after each timeout or
							// early wake, so the worker only leaves this loop with a message or by
							// interruption.
							m_sync.wait(WAIT_TICK);
						}
						msg = (Napi4Message) m_messageQueue.remove();
					}

					if (LOG.isLoggable(Level.FINER)) {
						LOG.log(Level.FINER,  "[" + Thread.currentThread().getName() + "] Processing message: " + msg + "[" + getTimestamp() + "]");
					}
					process(msg);
				}
				catch (InterruptedException e) {
					LOG.log(Level.FINE, "Worker " + Thread.currentThread().getName() + " interrupted");
					break;
				}
				catch (Throwable e) {
					LOG.log(Level.SEVERE, "Unexpected exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Processes a napi4Message of the messageQueue. Differentiates whether this Message is incoming or outgoing
		 * and notifies / sends accordingly
		 * @param msg
		 */
		private void process(Napi4Message msg) {
			if (msg.getDirection() == Napi4Message.DIRECTION_INCOMING) {
				m_orderList.notifyReceived(msg);
			} else if (msg.getDirection() == Napi4Message.DIRECTION_OUTGOING) {
				// orders are told about the sent message before any send error
				try {
					// notifySent runs even when send throws, so orders learn of the request before
					// notifyError. A non-Napi4Exception from send skips notifyError and reaches
					// run's catch.
					try {
						m_napi4Connection.send(msg);
					} finally {
						m_orderList.notifySent(msg);
					}
				} catch (Napi4Exception e) {
					m_orderList.notifyError(e);
				}
			} else {
				throw new IllegalArgumentException("Direction not specified: " + msg);
			}
		}
	}

	/**
	 * 
	 * An <code>OrderList</code> is a list that can contain
	 * {@link IOrder}s
	 *
	 */
	private final class OrderList extends ListenerSupport<IOrder> {
		
		/**
		 * Dispatches a message to all registered listeners so that it can be notified
		 * that a respective message has been sent.
		 * 
		 * @param msg the message that was sent
		 */
		void notifySent(Napi4Message msg) {
			// Every registered order gets every message, and each order decides by its own filter.
			final Object[] listeners = getListenerArray();

			for (int i=0; i<listeners.length; i++) {
				((IOrder)listeners[i]).notifySent(msg);
			}
		}
		
		/**
		 * Dispatches a message to all registered listeners so that it can be notified
		 * that a respective message was received.
		 * 
		 * @param msg the message that was received
		 */
		void notifyReceived(Napi4Message msg) {
			final Object[] listeners = getListenerArray();

			for (int i=0; i<listeners.length; i++) {
				((IOrder)listeners[i]).notifyReceived(msg);
			}
		}
		
		/**
		 * Dispatches an error to all registered listeners so that they can be notified
		 * that an error has occurred.
		 * 
		 * @param e the occurred {@link Napi4Exception}
		 */
		void notifyError(Napi4Exception e) {
			final Object[] listeners = getListenerArray();

			for (int i=0; i<listeners.length; i++) {
				((IOrder)listeners[i]).notifyError(e);
			}
		}
	}
	/**
	 * Milliseconds since start(), used only in log output.
	 */
	private String getTimestamp() {
		return Long.toString(System.currentTimeMillis() - m_startTime);
	}
}
