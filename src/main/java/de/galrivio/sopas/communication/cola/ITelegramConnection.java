package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * A Connection for telegrams.
 * 
 * 
 */
public interface ITelegramConnection extends IErrorAble, IConnectable {

  /**
   * Adds a telegram connection listener to this connection
   * 
   * @param listener the listener
   */
  public void addTelegramConnectionListener(TelegramConnectionListener listener);

  /**
   * Removes a telegram connection listener from this connection
   * 
   * @param listener the listener
   */
  public void removeTelegramConnectionListener(TelegramConnectionListener listener);

  /**
   * Adds a telegram listener to this connection
   * 
   * @param listener the listener
   */
  public void addTelegramListener(ITelegramListener listener);

  /**
   * Removes a telegram listener from this connection
   * 
   * @param listener the listener
   */
  public void removeTelegramListener(ITelegramListener listener);



  /**
   * Adds a telegram send listener to this connection
   * 
   * @param listener the listener to add
   */
  public void addTelegramSendListener(ITelegramSendListener listener);

  /**
   * Removes a telegram send listener from this connection
   * 
   * @param listener the listener to be removed
   */
  public void removeTelegramSendListener(ITelegramSendListener listener);

  /**
   * Sends a telegram
   * @param telegram the telegram
   * @throw IOException if send failed
   */
  public void sendTelegram(Telegram telegram) throws IOException;
}
