package de.galrivio.sopas.communication.cola;

/**
 * Receives the telegrams of a telegram connection.
 */
public interface ITelegramListener
{
  public void onReceive(Telegram telegram);
}
