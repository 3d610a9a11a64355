/*
 * Sends a REMOTE_FIND_ME_REQUEST with the given body and no item identifier, and relies on
 * PingPongOrder for scheduling, sending and errors. A REMOTE_FIND_ME_RESPONSE or ERROR_RESPONSE
 * cancels the timer and goes to the listener. If the timer fires first, its replacement callback
 * finishes the order when a REMOTE_FIND_ME_ACK came earlier, or reports a TimeoutException when
 * none did.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class RemoteFindMeOrder extends PingPongOrder {

	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(RemoteFindMeOrder.class.getName());

	/**
	 * Set by notifyReceived when an ack arrives; only the timeout callback reads it.
	 */
	private boolean m_ackReceived;

	private final Runnable m_timeoutCallback = new Runnable() {
		public void run() {
			if (m_ackReceived) {
				stateChanged(STATE_FINISHED);
				getTimeoutObserver().cancel(getTimeoutCallback());
				getMsgQueue().unregister(RemoteFindMeOrder.this);
				getOrderListener().notifyFinished();
			} else {
				notifyError(new TimeoutException("No ACK (BA-Command) from Hub-Device received)"));
			}
		}
	};

	/**
	 * Overriding this makes the inherited notifySent and notifyError, as well as the code here,
	 * schedule and cancel this callback in place of the base class one.
	 */
	@Override
	Runnable getTimeoutCallback() {
		return m_timeoutCallback;
	}

	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer body) {
		super.init(msgQueue, orderListener, timeout);
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.REMOTE_FIND_ME_REQUEST, null, body);
	}

	@Override
	protected boolean applyFilter(Napi4Message msg) {
		return msg.getType() == Napi4Message.REMOTE_FIND_ME_RESPONSE ||
			   msg.getType() == Napi4Message.ERROR_RESPONSE;
	}

	/**
	 * Unlike the base version, a matching response leaves the state at STATE_SENT_REQUEST. A
	 * message that matches neither filter is ignored.
	 */
	public void notifyReceived(final Napi4Message msg) {
		if (LOG.isLoggable(Level.FINE)) { LOG.log(Level.FINE, "[" + this + "] Received: " + msg + " [" + (System.currentTimeMillis()-m_startTime) + " ms]");}

		if (applyFilter(msg)) {
			if (getState() == STATE_SENT_REQUEST) {
				getTimeoutObserver().cancel(getTimeoutCallback());
				getMsgQueue().unregister(this);
				getOrderListener().notifyReceived(msg);
			} else {
				LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
			}
		} else if (applyAckFilter(msg)) {
			m_ackReceived = true;
		}
	}

	private boolean applyAckFilter(Napi4Message msg) {
		return msg.getType() == Napi4Message.REMOTE_FIND_ME_ACK ||
			  msg.getType() == Napi4Message.ERROR_RESPONSE;
	}
}
