/*
 * Requests a DX scan with one outgoing DX_SCAN_REQUEST and hands matching replies on to the order
 * listener. init must run before use because it binds the queue, listener and timeout and fills
 * the outgoing message. notifyReceived forwards any DX scan or error response that arrives while
 * the state is STATE_SENT_REQUEST.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class DXScanOrder extends PingPongOrder {
	private static final Logger LOG = Logger.getLogger(DXScanOrder.class.getName());	

	/**
	 * Initializes the order
	 */
	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer data) {
		// The base binds queue, listener and timeout before the payload is set; data may be null,
		// which sends the request without payload.
		super.init(msgQueue, orderListener, timeout);
		
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.DX_SCAN_REQUEST,
				null, data);
	}

	
	/**
	 * {@inheritDoc}
	 * 
	 * The following is checked: the message type is either
	 * Napi4Message.DX_SCAN_RESPONSE or Napi4Message.ERROR_RESPONSE.
	 */
	@Override 
	protected boolean applyFilter(Napi4Message msg) {
		return(msg.getType() == Napi4Message.DX_SCAN_RESPONSE || msg.getType() == Napi4Message.ERROR_RESPONSE);

	}
	
	@Override
	public void notifyReceived(Napi4Message msg) {
		if (LOG.isLoggable(Level.FINE)) {
			// The elapsed time is measured from m_startTime, and the string is only built when
			// FINE is loggable.
			LOG.log(Level.FINE, "[" + this + "] Received: " + msg + " [" + (System.currentTimeMillis() - m_startTime) + " ms]");
		}
		if (applyFilter(msg)) {
			// Matching replies that arrive in any other state are only logged at FINER and never
			// reach the listener.
			if (getState() == STATE_SENT_REQUEST) {
				ByteBuffer buf = new ByteBuffer();   			
				msg.getDataInto(buf);	
				getOrderListener().notifyReceived(msg);
			} else {
				LOG.log(Level.FINER, "Unexpected invocation at state " + getState()) ;
			}
		}
	}
}
