package de.galrivio.sopas.communication.cola;

/**
 * Told about each telegram a telegram connection sends.
 */
public interface ITelegramSendListener
{
  public void onSend(Telegram telegram);
}
