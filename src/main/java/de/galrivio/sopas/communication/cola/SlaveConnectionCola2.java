package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements an addressable slave connection.
 */
final class SlaveConnectionCola2 extends SlaveConnectionBase implements ITelegramConnection {
  
  private static final Logger LOG = Logger.getLogger(SlaveConnectionCola2.class.getName());
  /** Remote path used for the slave connection */
  private List<RemotePath> m_remotePath = null;
  
  /** Telegram listener to filter incoming telegrams */
  private final FilteringListener m_filteringListener = new FilteringListener();
  
	/** Store all open requests */
  private List<Integer> m_openRequests = new ArrayList<Integer>();


/**
 * CTOR for full duplex serial telegram connection.
 * <p>
 * This class is only used by the connection builders.
 * @param delegate Telegram connection to operate with.
 * @param remotePath Addressing for the Cola2 protocol
 */
SlaveConnectionCola2(ITelegramConnection delegate, List<RemotePath> remotePath) {
  super(delegate);
  m_remotePath = remotePath;
}
  
@Override
TelegramConnectionListener getFilteringListener() {
  return m_filteringListener;
}

/**
 * Remembers the request ID and forwards the telegram.
 */
@Override
public void sendTelegram(Telegram t) throws IOException {
  Assert.evalAssertion(t.isCola2());
	// The request ID is recorded before the send, so a reply arriving right after is already
	// known. Duplicate IDs are kept, and each reply consumes one of them.
	m_openRequests.add(t.toCola2().m_requestID);
  try {
    m_delegate.sendTelegram(t);
  } catch (IOException e) {
    m_openRequests.remove(Integer.valueOf(t.toCola2().m_requestID));
    throw e;
  }
  if (LOG.isLoggable(Level.FINE)) {
    LOG.log(Level.FINE, "Sending: " + t);
  }
}
  
  private final class FilteringListener extends TelegramConnectionListener {
  
    @Override
    public void receivingTelegram(Telegram t) {
      if (LOG.isLoggable(Level.FINE)) {
        LOG.log(Level.FINE, "Received: " + t);
      }
      // index is an int, so the remove below is by position. Passing the Integer ID instead would
      // call remove(Object) with different semantics.
      int index = m_openRequests.indexOf(t.toCola2().m_requestID);
      if (index != -1) {
      	// Known request ID
        m_openRequests.remove(index);
      }
      else {
      	// Unknown request ID --> only accepted for the commands below
      	if (t.toCola2().m_command == Command.HR || t.toCola2().m_command == Command.BR || t.toCola2().m_command == Command.NR) {
      		if (LOG.isLoggable(Level.FINE)) {
      			LOG.log(Level.FINE, "Unknown request ID, but Command is HR/BR/NR.");
      		}
      	}
      	else if ((t.toCola2().m_command == Command.AI || t.toCola2().m_command == Command.AN)) {
      		if (LOG.isLoggable(Level.FINE)) {
      			LOG.log(Level.FINE, "Unknown request ID, but Command is AI/AN.");
      		}
      	}
      	else if ((t.toCola2().m_command == Command.PX || t.toCola2().m_command == Command.SI || t.toCola2().m_command == Command.SN)) {
      		if (LOG.isLoggable(Level.FINE)) {
      			LOG.log(Level.FINE, "Unknown request ID, but Command is PX.");
      		}
      	} 
      	else {
      		if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "No request for telegram: " + t + " found.");
          }
      		// Telegrams with an unknown request ID are dropped unless their command is HR, BR, NR,
      		// AI, AN, PX, SI or SN.
      		return;
      	}
      }
      m_listenerSupport.receivingTelegram(t.toCola2());
   }
  
    @Override
    public void sendingTelegram(Telegram t) {
      // Unlike receiving, send events are passed on without any request-ID check.
      m_listenerSupport.sendingTelegram(t.toCola2());
    }
    
    @Override
    public void receivingInvalidData(ByteBuffer invalid) {
        // Invalid data is always forwarded here, unlike SlaveConnection, which forwards it only on
        // the root address.
        m_listenerSupport.receivingInvalidData(invalid);
    }
  }
  
  @Override
  public String toString() {
    return "SlaveConnectionCola2 " ;
  }
  
  public List<RemotePath> getRemotePath() {
  	return m_remotePath;
  }
 
}
