/*
 * Sends a REMOTE_SCAN_REQUEST through the ping/pong flow of PingPongOrder, and its timer decides
 * when the order ends. Each REMOTE_SCAN_RESPONSE or ERROR_RESPONSE received in STATE_SENT_REQUEST
 * goes to the listener, and a REMOTE_SCAN_ACK sets a flag. When the timer fires, the replacement
 * callback finishes the order if the flag is set, or reports a TimeoutException if not.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * implements a remote scan order
 *
 */
final class RemoteScanOrder extends PingPongOrder {

	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(RemoteScanOrder.class.getName());

	/**
	 * Read only by the timeout callback, to choose between notifyFinished and an error.
	 */
	private boolean m_ackReceived;

	private final Runnable m_timeoutCallback = new Runnable() {
		public void run() {
			if (m_ackReceived) {
				// The step to STATE_FINISHED is allowed because nothing in this class leaves
				// STATE_SENT_REQUEST except this callback or notifyError.
				stateChanged(STATE_FINISHED);
				getTimeoutObserver().cancel(getTimeoutCallback());
				getMsgQueue().unregister(RemoteScanOrder.this);
				getOrderListener().notifyFinished();
			} else {
				notifyError(new TimeoutException());
			}
		}
	};

	/**
	 * Returning this callback makes the inherited notifySent schedule it and notifyError cancel
	 * it, in place of the base class callback.
	 */
	@Override
	Runnable getTimeoutCallback() {
		return m_timeoutCallback;
	}

	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeoutInMSec, ByteBuffer body) {
		super.init(msgQueue, orderListener, timeoutInMSec);
		// The body, the two address bytes from OrderFactory, is sent with no item identifier.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.REMOTE_SCAN_REQUEST, null, body);
	}

	@Override
	protected boolean applyFilter(Napi4Message msg) {
		return msg.getType() == Napi4Message.REMOTE_SCAN_RESPONSE ||
			   msg.getType() == Napi4Message.ERROR_RESPONSE;
	}

	public void notifyReceived(final Napi4Message msg) {
		if (LOG.isLoggable(Level.FINE)) { LOG.log(Level.FINE, "[" + this + "] Received: " + msg + " [" + (System.currentTimeMillis()-m_startTime) + " ms]");}

		if (applyFilter(msg)) {	//final bestaetigung
			// Here the timer is not cancelled and the order stays registered, so several responses
			// can reach the listener before the timeout callback ends the order.
			if (getState() == STATE_SENT_REQUEST) {
				ByteBuffer buffer = new ByteBuffer();
				msg.getDataInto(buffer);

				getOrderListener().notifyReceived(msg);
			} else {
				LOG.log(Level.FINER, "Unexpected invocation at state " + getState());
			}
		} else
		if (applyAckFilter(msg)) {
			m_ackReceived = true;
		}
	}

	private boolean applyAckFilter(Napi4Message msg) {
		boolean result = msg.getType() == Napi4Message.REMOTE_SCAN_ACK || msg.getType() == Napi4Message.ERROR_RESPONSE;
		if (result) { System.out.println(); }
		return result;
	}
}
