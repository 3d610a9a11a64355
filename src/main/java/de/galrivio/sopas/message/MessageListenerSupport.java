package de.galrivio.sopas.message;

import de.galrivio.sopas.utils.ListenerSupport;

/**
 * Support implementation to handle {@link IMessageListener}.<br>
 * Call the fire methods to notify all listener.
 *
 */
public abstract class MessageListenerSupport extends ListenerSupport<IMessageListener> {

  /**
   * Fire a message to all listeners.
   * @param message The message that was sent.
   */
  protected final void fireMessage(final IMessage message) {
    // Listeners run in turn on the caller's thread. An exception from one stops delivery to the
    // rest.
    for (IMessageListener listener : getListeners()) {
      listener.receive(message);
    }
  }

}
