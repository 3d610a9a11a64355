package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.utils.timeout.ITimeoutObserver;
import de.galrivio.sopas.utils.timeout.TimeoutObserver;

/**
 * This is the basic class for handling sync works. It has an order listener and
 * a message queue in order to receive notifications and send messages.
 * 
 */
abstract class OrderBase implements IOrder {
	/**
	 * Ordered states of an order. Only setState changes them, and this class enforces no
	 * transitions. DXScanOrder forwards messages only in STATE_SENT_REQUEST.
	 */
	static final int STATE_NOT_INITIALIZED	= 0;
	static final int STATE_INITIALIZED			= 1;
	static final int STATE_SCHEDULED			= 2;
	static final int STATE_SENT_REQUEST			= 3;
	static final int STATE_FINISHED					= 4;
	
	private int m_state 				= STATE_NOT_INITIALIZED;
	
	private IMessageQueue m_msgQueue				= null;
	private IOrderListener m_orderListener	= null;
	/**
	 * Defaults to the shared TimeoutObserver instance until setTimeoutObserver replaces it.
	 */
	private ITimeoutObserver m_timeoutObserver = TimeoutObserver.getInstance();
	
	
	/**
	 * Initializes this order with the given data. May be overwritten, but subclasses should make sure,
	 * that super.init() is called!
	 * 
	 * @param msgQueue the incoming IMessageQueue which is used to send data and manage order registrations
	 * @param orderListener the IOrderListener which will be notified by the incoming message queue 
	 */
	void init(IMessageQueue msgQueue, IOrderListener orderListener) {
		// Leaves the state untouched and checks neither argument for null.
		m_msgQueue = msgQueue;
		m_orderListener = orderListener;
	}
	
	/**
	 * Returns the Message queue with which this order was initialized
	 * @return m_msgQueue
	 */
	protected final IMessageQueue getMsgQueue() {
		return m_msgQueue;
	}

	/**
	 * Returns the message listener with which this order was initialized.
	 * @return m_orderListener
	 */
	protected final IOrderListener getOrderListener() {
		return m_orderListener;
	}

	/**
	 * Returns the timeout observer of this order.
	 * @return m_timeoutObserver
	 */
	protected final ITimeoutObserver getTimeoutObserver() {
		return m_timeoutObserver;
	}	
	
	/**
	 * sets the timeout observer of this order to a different timeout observer
	 * @param timeoutObserver
	 */
	final void setTimeoutObserver(ITimeoutObserver timeoutObserver) {
		m_timeoutObserver = timeoutObserver;
	}	
	
	/**
	 * Returns the current state.
	 * @return m_state
	 */
	protected final int getState() {
		return m_state;
	}
	
	/**
	 * Sets the m_state machine state to a new m_state given by newState parameter
	 * @param newState
	 */
	final void setState(int newState) {
		m_state = newState;
	}	
}
