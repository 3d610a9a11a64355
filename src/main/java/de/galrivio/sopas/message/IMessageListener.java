package de.galrivio.sopas.message;

/**
 * Interface for listener to messages.
 *
 */
public interface IMessageListener {

  /**
   * A progress will be sent to the listener. If also a message was sent the
   * message block will send the message before the progress.
   * @param progress The current progress
   * @param max The maximal value of the progress.
   */
  void progress(long progress, long max);

  /**
   * A message will be sent to the listener. If also a progress was sent the
   * message block will send the message before the progress.
   * @param message The message that was sent.
   */
  void receive(IMessage message);

}
