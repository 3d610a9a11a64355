package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Exception;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * abstract class for orders that implement a ping/pong message transaction
 */
abstract class PingPongOrder extends OrderBase {

	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(PingPongOrder.class.getName());

	/**
	 * start of the order
	 */
	protected long m_startTime;

	/**
	 * stores the timeout interval in msec for the order
	 */
	private int m_timeout;

	/**
	 * stores the outgoing message for the transaction
	 */
	private final Napi4Message m_outgoingMessage = new Napi4Message();

	/**
	 * implements the timeout callback
	 */
	private final Runnable m_timeoutCallback = new Runnable() {
		public void run() {
			// Reports a timeout through notifyError. notifyError only acts in state 2 or 3, so a
			// timeout that fires after the order reached state 4 is only logged.
			notifyError(new TimeoutException());
		}
	};

	/**
	 * initialize the order
	 *
	 * @param msgQueue transfer buffer
	 * @param orderListener the listener that waits for completion
	 * @param timeout the maximum waiting time in msec
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener, final int timeout) {
		super.init(msgQueue, orderListener);
		m_timeout = timeout;
		// Moving to state 1 is always accepted by stateChanged, so init can restart an order
		// whatever state it was left in.
		stateChanged(STATE_INITIALIZED);
	}

	/**
	 * The message queue calls this method if the order is to be scheduled.
	 *
	 */
	public void notifyScheduled() {
		// The start time is only taken when FINE is enabled. The elapsed times computed from it
		// are only logged under the same check.
		if (LOG.isLoggable(Level.FINE)) { m_startTime= System.currentTimeMillis(); LOG.log(Level.FINE, "[" + this + "] Scheduled");}

		if (getState() == STATE_INITIALIZED) {
			// The state moves to 2 before the message is enqueued, so a notifySent that arrives
			// during enqueue already finds state 2.
			stateChanged(STATE_SCHEDULED);
			getOrderListener().notifyScheduled();
			getMsgQueue().enqueue(getOutgoingMessage());
		} else {
			LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
		}
	}

	/**
	 * The message queue calls this method if the message was delivered
	 *
	 * @param msg the message that was successfully sent
	 */
	public void notifySent(final Napi4Message msg) {
		// Sent notifications for any other message are ignored without logging.
		if (msg.equals(getOutgoingMessage())) {
			if (LOG.isLoggable(Level.FINE)) { LOG.log(Level.FINE, "[" + this + "] Sent: " + msg + " [" + (System.currentTimeMillis()-m_startTime) + " ms]");}

			if (getState() == STATE_SCHEDULED) {
				stateChanged(STATE_SENT_REQUEST);
				getOrderListener().notifySent(msg);
				// The timeout starts when the message has been sent, not when it is scheduled. It
				// therefore bounds only the wait for the reply.
				getTimeoutObserver().schedule(getTimeoutCallback(), m_timeout);
			} else {
				LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
			}
		}
	}

	/**
	 * The message queue calls this method if a message was received
	 *
	 * @param msg the received message
	 */
	public void notifyReceived(final Napi4Message msg) {
		if (LOG.isLoggable(Level.FINE)) { LOG.log(Level.FINE, "[" + this + "] Received: " + msg + " [" + (System.currentTimeMillis()-m_startTime) + " ms]");}

		// Messages rejected by the filter are ignored silently, and the order keeps waiting.
		if (applyFilter(msg)) {
			if (getState() == STATE_SENT_REQUEST) {
				stateChanged(STATE_FINISHED);
				// The timeout is cancelled and the order unregistered before the listener hears of
				// the result, so no later timeout or message reaches it.
				getTimeoutObserver().cancel(getTimeoutCallback());
				getMsgQueue().unregister(this);
				getOrderListener().notifyReceived(msg);
			} else {
				LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
			}
		}
	}

	/**
	 * The message queue calls this method if an error has occurred
	 *
	 * @param e the exception
	 */
	public void notifyError(Napi4Exception e) {
		if (LOG.isLoggable(Level.FINE)) { LOG.log(Level.FINE, "[" + this + "] Error: " + e + " [" + (System.currentTimeMillis()-m_startTime) + " ms]");}

		// State 2 is accepted as well, so an error can end the order before the send is confirmed.
		if (getState() == STATE_SENT_REQUEST || getState() == STATE_SCHEDULED) {
            stateChanged(STATE_FINISHED);
            getTimeoutObserver().cancel(getTimeoutCallback());
            getMsgQueue().unregister(this);
            getOrderListener().notifyError(e);
        } else {
        	System.out.println();
			LOG.log(Level.WARNING, "Unexpected invocation at state " + getState());
		}
	}

	/**
	 * returns the outgoing message
	 *
	 * @return the outgoing message
	 */
	protected final Napi4Message getOutgoingMessage() {
		return m_outgoingMessage;
	}

	/**
	 * Subclasses override this to install their own timeout callback. Scheduling and cancelling
	 * here always go through this getter.
	 */
	Runnable getTimeoutCallback() {
		return m_timeoutCallback;
	}

	/**
	 * changes the oder state
	 *
	 * @param newState the new state
	 */
	final void stateChanged(final int newState) {
		// Allowed transitions are any state to 1, 1 to 2, 2 to 3, 2 to 4 and 3 to 4. Every other
		// change throws IllegalStateException.
		if (!(newState == STATE_INITIALIZED
			|| (getState() == STATE_INITIALIZED && newState == STATE_SCHEDULED)
			|| (getState() == STATE_SCHEDULED && newState == STATE_SENT_REQUEST)
			|| (getState() == STATE_SCHEDULED && newState == STATE_FINISHED)
			|| (getState() == STATE_SENT_REQUEST && newState == STATE_FINISHED)))
		{
			throw new IllegalStateException("Can't change from state " + getState() + " to state " + newState);
		}
		setState(newState);
	}

    /**
     * internal classes must implement this method
     *
     * @param msg the incoming message
     * @return true if the incoming message matches, else false.
     */
    protected abstract boolean applyFilter(final Napi4Message msg);

	/**
	 * Used in the log lines as "<type> <item identifier>".
	 */
	public final String toString() {
		return new StringBuffer()
				.append(getOutgoingMessage().getType())
				.append(" ")
				.append(getOutgoingMessage().getItemIdentifier()).toString();
	}
}
