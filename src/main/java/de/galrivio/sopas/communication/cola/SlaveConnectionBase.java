package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Provides common interface implementation
 */
abstract class SlaveConnectionBase implements ITelegramConnection {
  
  /** Delegating telegram connection */
  protected final ITelegramConnection m_delegate;

  /** Telegram listener support for all registered listener */
	protected final TelegramConnectionListenerSupport m_listenerSupport;

  /**
   * CTOR for full duplex serial telegram connection.
   * <p>
   * This class is only used by the connection builders.
   * @param delegate Telegram connection to operate with.
   */
  SlaveConnectionBase(ITelegramConnection delegate) {
    m_delegate = delegate;
    m_listenerSupport = new TelegramConnectionListenerSupport();
  }
    
  /**
   * This method is not supported.
   * @throws UnsupportedOperationException
   */
  @Override
  public void connect() throws IOException {
    // The connection lifecycle belongs to the delegate; a slave connection cannot open or close
    // it.
    throw new UnsupportedOperationException();
  }
  
  /**
   * This method is not supported.
   * @throws UnsupportedOperationException
   */
  @Override
  public void disconnect() throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * Delegates to the underlying connection.
   * @return true if this connection is connected.
   */
  @Override
  public boolean isConnected() {
    return m_delegate.isConnected();
  }

  /**
   * Add new listener
   * @param listener
   */
  @Override
  public void addTelegramConnectionListener(TelegramConnectionListener listener) {
    // The filtering listener is attached to the delegate only on the step from zero to one
    // listener. It is therefore attached once, however many listeners of any kind follow.
    if (m_listenerSupport.getListenerCount() == 0) {
      m_delegate.addTelegramConnectionListener(getFilteringListener());
    }
    m_listenerSupport.addListener(listener);
  }

  /**
   * Remove listener
   * @param listener
   */
  @Override
  public void removeTelegramConnectionListener(TelegramConnectionListener listener) {
    // The listener is removed before the count is checked. Reversing the order would never see
    // zero, and the filtering listener would stay attached to the delegate.
    m_listenerSupport.removeListener(listener);
    if (m_listenerSupport.getListenerCount() == 0) {
      m_delegate.removeTelegramConnectionListener(getFilteringListener());
    }
  }

  /**
   * Add UI receive listener
   * @param listener
   */
  @Override
  public void addTelegramListener(ITelegramListener listener) {
    if (m_listenerSupport.getListenerCount() == 0) {
      m_delegate.addTelegramConnectionListener(getFilteringListener());
    }
    m_listenerSupport.addTelegramListener(listener);
  }

  /**
   * Remove receive listener
   * @param listener
   */
  @Override
  public void removeTelegramListener(ITelegramListener listener) {
    m_listenerSupport.removeTelegramListener(listener);
    if (m_listenerSupport.getListenerCount() == 0) {
      m_delegate.removeTelegramConnectionListener(getFilteringListener());
    }
  }
  
  /**
   * Add UI send listener
   * @param listener
   */
  @Override
  public void addTelegramSendListener(ITelegramSendListener listener) {
    if (m_listenerSupport.getListenerCount() == 0) {
      m_delegate.addTelegramConnectionListener(getFilteringListener());
    }
    m_listenerSupport.addTelegramSendListener(listener);
  }

  /**
   * Remove listener
   * @param listener
   */
  @Override
  public void removeTelegramSendListener(ITelegramSendListener listener) {
    m_listenerSupport.removeTelegramSendListener(listener);
    if (m_listenerSupport.getListenerCount() == 0) {
      m_delegate.removeTelegramConnectionListener(getFilteringListener());
    }
  }
  
  /**
   * Register GUI error listener
   * @param listener
   */
  @Override
  public void addErrorListener(IErrorListener listener) {
    // Error listeners bypass the filtering listener and go straight to the delegate, so they see
    // errors from all addresses.
    m_delegate.addErrorListener(listener);
  }

  /**
   * Unregister GUI error listener
   * @param listener
   */
  @Override
  public void removeErrorListener(IErrorListener listener) {
    m_delegate.removeErrorListener(listener);
  }
  
  /**
   * @return debug description
   */
  @Override
  public String toString() {
    return "SlaveConnection "; 
  }
  
  /**
   * Inheritance classes has to overwrite this method.
   */
  @Override
  public abstract void sendTelegram(Telegram t) throws IOException;
  
  /**
   * Inheritance classes has to overwrite this method.
   */
  abstract TelegramConnectionListener getFilteringListener();

 
}
