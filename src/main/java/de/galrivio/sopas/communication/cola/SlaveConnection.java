/*
 * Wraps an underlying telegram connection so that outgoing CoLa telegrams carry this connection's
 * hub address and incoming ones reach its listeners only when their address matches. sendTelegram
 * passes telegrams unchanged for the root address; otherwise it sends an addressed copy. Data
 * telegrams with a payload are copied fresh on each send, and all others come from a small cache
 * keyed by the unaddressed telegram. The base class registers FilteringListener on the delegate
 * when the first listener is added here. FilteringListener checks each CoLa telegram with
 * matchesAddress, strips the address from sent telegrams before reporting them, and lets CoLa 2
 * telegrams through unfiltered.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.LifecycleException;
import de.galrivio.sopas.utils.cache.LifecycleStrategyAdapter;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements an addressable slave connection.
 */
final class SlaveConnection extends SlaveConnectionBase implements ITelegramConnection {
  
  private static final Logger LOG = Logger.getLogger(SlaveConnection.class.getName());
  
  /** Size of the cache for outgoing telegrams */
  private static final int CACHE_SIZE = 10;
  
  /** Address of the slave connection */
  private final HubAddress m_hubAddress;
  
  /** Telegram listener to filter incoming telegrams */
  private final FilteringListener m_filteringListener = new FilteringListener();
  
  /** Cache for outgoing telegrams and modified hub address */
  private final Cache<Telegram,Telegram> m_txCache = new Cache<>(CACHE_SIZE, new LifecycleStrategyAdapter<Telegram, Telegram>() {

@Override
public Telegram createEntry(Telegram telegramToWrap) {
    // Runs when the cache has no entry for the telegram. It builds the addressed copy, which is
    // reused for equal telegrams while it stays cached.
    return addHubAddress((CoLaTelegram) telegramToWrap);
}});


/**
 * CTOR for full duplex serial telegram connection.
 * <p>
 * This class is only used by the connection builders.
 * @param delegate Telegram connection to operate with.
 * @param hubAddress Address for the connected hub
 */
SlaveConnection(ITelegramConnection delegate, HubAddress hubAddress) {
  super(delegate);
  Assert.evalAssertion(hubAddress != null);
  m_hubAddress = hubAddress;
}
  
@Override
TelegramConnectionListener getFilteringListener() {
  return m_filteringListener;
}

/**
 * Forwards the telegram after adding addressing.
 */
@Override
public void sendTelegram(Telegram t) throws IOException {
  Assert.evalAssertion(t.isCola());
  // Callers pass unaddressed telegrams; the address is added only here.
  Assert.evalAssertion(t.toCola().m_hubAddress == null);
  // Only the ROOT_ADDRESS instance itself skips wrapping, because this is an identity comparison
  // and not equals.
  if (m_hubAddress == HubAddress.ROOT_ADDRESS) {
    m_delegate.sendTelegram(t);
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "Sending: " + t);
    }
  }
  else {
    Telegram wrappedTelegram;
    
    // data telegrams carrying data are wrapped directly, all others come from the cache
    if (t instanceof DataTelegram && ((DataTelegram) t).m_data != null) {
      wrappedTelegram = new DataTelegram((DataTelegram)t, m_hubAddress);
    }
    else {
    try {
      wrappedTelegram = m_txCache.get(t);
    } catch (LifecycleException e) {
      // Rethrown unchecked because sendTelegram may only declare IOException.
      throw new RuntimeException(e);
    }
  }
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "Sending: " + wrappedTelegram);
    }
    m_delegate.sendTelegram(wrappedTelegram);
  }
}

  /**
   * Reverses addHubAddress by choosing the concrete type from the command: FA gives an error
   * telegram, PE or PX an async polling telegram, and anything else a data telegram. A telegram
   * without an address is returned as it is.
   */
  private static CoLaTelegram removeHubAddress(CoLaTelegram addressedTelegram) {
    CoLaTelegram t;
    if (addressedTelegram.m_hubAddress == null) {
      t = addressedTelegram;
    }
    else if (addressedTelegram.m_command == Command.FA) {
      t = new ErrorTelegram((ErrorTelegram)addressedTelegram, null);
    }
    else if (addressedTelegram.m_command == Command.PE || addressedTelegram.m_command == Command.PX) {
      t = new AsyncPollingTelegram((AsyncPollingTelegram)addressedTelegram, null);
    }
    else {
      t = new DataTelegram((DataTelegram)addressedTelegram, null);
    }
    return t;
  }

  /**
   * Uses the same command-to-type mapping as removeHubAddress. The cast fails if a telegram's
   * class does not fit its command.
   */
  private CoLaTelegram addHubAddress(CoLaTelegram telegram) {
    CoLaTelegram t;
    if (telegram.m_command == Command.FA) {
      t = new ErrorTelegram((ErrorTelegram)telegram, m_hubAddress);
    }
    else if (telegram.m_command == Command.PE || telegram.m_command == Command.PX) {
      t = new AsyncPollingTelegram((AsyncPollingTelegram)telegram, m_hubAddress);
    }
    else {
      t = new DataTelegram((DataTelegram)telegram, m_hubAddress);
    }
    return t;
  }

  /**
   * A telegram without an address counts as addressed to the root. If this connection is
   * ROOT_ADDRESS, null matches; if it is any other address, null is rejected.
   */
  private boolean matchesAddress(HubAddress addressInTelegram) {
    boolean matches;
    if (!m_hubAddress.equals(addressInTelegram)) {
      if (addressInTelegram == null && m_hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
        matches = true;
      }
      else {
        matches = false;
      }
    }
    else {
      matches = true;
    }
    return matches;
  }
  
  private final class FilteringListener extends TelegramConnectionListener {
  
    @Override
    public void receivingTelegram(Telegram t) {
      if (t.isCola()) {
        if (matchesAddress(t.toCola().m_hubAddress)) {
          if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Received: " + t);
          }
          m_listenerSupport.receivingTelegram(t);
        }
      }
      else { // Cola 2
        // CoLa 2 telegrams carry no hub address, so they are forwarded without the address check.
        m_listenerSupport.receivingTelegram(t.toCola2());
      }
   }
  
    @Override
    public void sendingTelegram(Telegram t) {
      if (t.isCola()) {
        if (matchesAddress(t.toCola().m_hubAddress)) {
          // Listeners see the sent telegram as the caller passed it, without the hub address added
          // by sendTelegram.
          m_listenerSupport.sendingTelegram(removeHubAddress(t.toCola()));
        }
      }
      else { // Cola 2
        m_listenerSupport.sendingTelegram(t.toCola2());
      }
    }
    
    @Override
    public void receivingInvalidData(ByteBuffer invalid) {
      // Invalid bytes carry no address, so only a root-addressed connection reports them.
      if (m_hubAddress == null || HubAddress.ROOT_ADDRESS.equals(m_hubAddress)) {
        m_listenerSupport.receivingInvalidData(invalid);
      }
      // else ignore
    }
  
  }
 
}
