/*
 * Sends a REMOTE_SET_NETWORK_ADDRESS_REQUEST with the given body and no item identifier, using
 * PingPongOrder for scheduling, sending and errors. Each matching response or ERROR_RESPONSE
 * received in STATE_SENT_REQUEST is passed to the listener, and an ack only sets a flag. When the
 * timer fires, the replacement callback finishes the order if the flag is set, or reports a
 * TimeoutException if it is not.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.communication.sync.napi4.TimeoutException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class RemoteSetNetworkAddressOrder extends PingPongOrder {

	/**
	 * Logger
	 */
	private static final Logger LOG = Logger.getLogger(RemoteSetNetworkAddressOrder.class.getName());

	/**
	 * Read only by the timeout callback to pick notifyFinished over an error.
	 */
	private boolean m_ackReceived;

	private final Runnable m_timeoutCallback = new Runnable() {
		public void run() {
			if (m_ackReceived) {
				stateChanged(STATE_FINISHED);
				getTimeoutObserver().cancel(getTimeoutCallback());
				getMsgQueue().unregister(RemoteSetNetworkAddressOrder.this);
				getOrderListener().notifyFinished();
			} else {
				notifyError(new TimeoutException("No ACK (NA-Command) from Hub-Device received)"));
			}
		}
	};

	/**
	 * The inherited notifySent and notifyError schedule and cancel whatever this returns, so this
	 * callback replaces the base class one.
	 */
	@Override
	Runnable getTimeoutCallback() {
		return m_timeoutCallback;
	}

	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer body) {
		super.init(msgQueue, orderListener, timeout);
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.REMOTE_SET_NETWORK_ADDRESS_REQUEST, null, body);
	}

	@Override
	protected boolean applyFilter(Napi4Message msg) {
		return msg.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE ||
			   msg.getType() == Napi4Message.ERROR_RESPONSE;
	}

	public void notifyReceived(final Napi4Message msg) {
		if (LOG.isLoggable(Level.FINE)) { LOG.log(Level.FINE, "[" + this + "] Received: " + msg + " [" + (System.currentTimeMillis()-m_startTime) + " ms]");}

		if (applyFilter(msg)) {
			// Neither the timer nor the registration is touched here, so the order stays in
			// STATE_SENT_REQUEST and ends only through the timeout callback.
			if (getState() == STATE_SENT_REQUEST) {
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
		return msg.getType() == Napi4Message.REMOTE_SET_NETWORK_ADDRESS_ACK ||
			   msg.getType() == Napi4Message.ERROR_RESPONSE;
	}
}
